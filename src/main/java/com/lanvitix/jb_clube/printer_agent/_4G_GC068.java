/*
 * Drives a serial-port receipt printer reached through HdxUtil. The constructor opens the port and
 * starts a thread that keeps reading and discarding replies, and printDocument hands the document
 * to a WriteThread. That thread powers the printer and holds a wake lock while it sends alignment
 * and mode commands, each text line, any QR codes and trailing command sequences. Its finally
 * block then closes the port and releases the lock, so isConnected reports false once a print has
 * finished.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import android_serialport_api2.SerialPort;

import hdx.HdxUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class _4G_GC068 extends PrinterDriver {

    /**
     * Set by checkIfPresent, and false until that has been called.
     */
    public static boolean Present = false;

    private static final String TAG = "_4G_GC068";

    /**
     * Document stored by printDocument and read by sendLines on the write thread.
     */
    PrintDocument pdata;

    Context context;

    public _4G_GC068(Context ctx) {

        super();
        Columns = 32;

        this.context = ctx;

        // The serial function is switched before the port is opened. Any failure while opening is
        // swallowed; when the SerialPort cannot be created, mSerialPort stays null and isConnected
        // returns false.
        HdxUtil.SwitchSerialFunction(0);
        try {
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();

            /* Create a receiving thread */
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException e) {

        } catch (IOException e) {

        } catch (InvalidParameterException e) {

        }
    }

    /**
     * An UnsatisfiedLinkError from the native HdxUtil call means the native printer code cannot be
     * linked, which marks the printer absent.
     */
    public static void checkIfPresent() {
        try {
            HdxUtil.GetPrinterPort();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Present = false;
            return;
        }
        Present = true;
    }

    private SerialPort mSerialPort = null;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private PowerManager.WakeLock lock;

    @Override
    public boolean isConnected() {
        return mSerialPort != null;
    }

    /**
     * Stops the reader, then closes the port and both streams, ignoring close errors; a second
     * call finds the port already null.
     */
    @Override
    public void close() {
        if (mReadThread != null)
            mReadThread.interrupt();
        closeSerialPort();
        mSerialPort = null;

        try {
            if (mOutputStream != null)
                mOutputStream.close();
            if (mInputStream != null)
                mInputStream.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    /**
     * Returns at once. The document and a new full wake lock are stored in fields, and the writing
     * happens on a new WriteThread.
     */
    @Override
    public void printDocument(Context context, PrintDocument printDocument) {
        pdata = printDocument;
        lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
        new WriteThread().start();

    }

    @Override
    public String getTag() {
        return TAG;
    }


    private class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Power is switched on before the wake lock is taken. The lock is acquired outside the
            // try, so the finally block only releases a lock that is held.
            PrinterPowerOnAndWaitReady();
            lock.acquire();
            try {
                // Returning here still runs the finally block, so the port is closed and the lock
                // released even when nothing was written.
                if (mOutputStream == null) return;
                // This is the same justification command that setAlignment sends, here with
                // argument 1.
                sendCommand(0x1B, 0x61, 1);
                sendLines();
                // A line feed is followed by two fixed command sequences that end the job.
                sendCommand(0x0a);
                sendCommand(0x1D, 0x56, 0x42, 0x20);
                sendCommand(0x1D, 0x56, 0x30);
                Log.e("quck2", " print char test");
            } finally {
                Wait_Printer_Ready();
                // Closing here makes each driver instance good for one job, because printDocument
                // never reopens the port.
                close();
                lock.release();

                PrinterPowerOff();
            }
        }
    }


    // ESC ! 8: emphasized print mode
    private void sendLines() {
        sendCommand(27, 33, 8);
        sleep(200);
        for(PrintDocumentLine line : pdata.Lines) {
            if (line.Content instanceof String) {
                sendLine((String) line.Content, line.Alignment);
            } else if (line.Content instanceof QRCodeData) {
                sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
                setAlignment(line.Alignment);
                print_qr_str(((QRCodeData) line.Content).Content);
                sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
            }
        }
        // Each of these calls writes "\n" plus a 0x0a byte, so together they feed four lines at
        // the end.
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
    }

    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line gets its own alignment command first. Text is encoded with the platform default
     * charset and ended with a 0x0a byte; a write error is only logged, so printing goes on with
     * the next line.
     */
    private void sendLine(String s, PrintDocumentLine.TEXT_ALIGN alignment) {
        setAlignment(alignment);
        try {
            mOutputStream.write(s.getBytes());
            mOutputStream.write(0x0a);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setAlignment(PrintDocumentLine.TEXT_ALIGN align) {
        // 48 is the value for LEFT and for any alignment not matched below.
        int alignment = 48;
        switch (align) {
            case CENTER:
                alignment = 49;
                break;
            case RIGHT:
                alignment = 50;
                break;
        }
        sendCommand(0x1B, 0x61, alignment);
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits of each value, so arguments must lie
     * between 0 and 255 to be sent as written.
     */
    private void sendCommand(int ...attrs) {
        try {
            for(int c : attrs) {
                mOutputStream.write(c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void print_qr_str(String dat) {

        byte[] bs = dat.getBytes();

        // The length counts the data plus the three bytes 0x31 0x50 0x30 that follow the two
        // length bytes. For "ABC", qr_len is 6, giving c1 0x06 and c2 0x00; for 300 bytes, qr_len
        // 303 (0x12F) gives c1 0x2F and c2 0x01.
        int qr_len = bs.length + 3;

        byte c1 = (byte) (qr_len & 0xFF);
        byte c2 = (byte) ((qr_len & 0xFF00) >> 8);

        byte[] h = new byte[]{0x1d, 0x28, 0x6b, c1, c2, 0x31, 0x50, 0x30};
        Log.e(TAG, "qr_len:" + Integer.toHexString(qr_len) + " ,h: " + Integer.toHexString(h[4]) + " ,L:" + Integer.toHexString(h[3]));

        try {
            mOutputStream.write(h);
            mOutputStream.write(bs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This second command uses the same layout, with length 3 covering just its three trailing
        // bytes, and it is sent after the data.
        sendCommand(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);

    }

    private void PrinterPowerOff() {
    }

    private void PrinterPowerOnAndWaitReady() {

        HdxUtil.SetPrinterPower(1);

    }

    private void Wait_Printer_Ready() {
    }

    private SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        // Opens the port on first use at the path HdxUtil reports, at 115200 baud with flags 0,
        // and reuses a port that is already open.
        if (mSerialPort == null) {
            String path = HdxUtil.GetPrinterPort();
            int baudrate = 115200;

			/* Open the serial port */
            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        }
        return mSerialPort;
    }

    private void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    /**
     * Reads into a fresh 64-byte buffer on each pass and discards it. It ends on interrupt, on a
     * null stream or on the first IOException; the interrupt flag is checked only between reads.
     */
    class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while(!isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];
                    if (mInputStream == null) return;
                    mInputStream.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

    }
}
