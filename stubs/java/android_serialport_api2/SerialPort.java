// Stand-in for the serial-port library (android_serialport_api2.SerialPort), written from the calls
// in _4G_GC068. The port is the device file itself; the line speed can't be set without the native
// part, so the device keeps its current setting.
package android_serialport_api2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite())
            throw new SecurityException("No access to " + device);
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
