/*
 * Checks the exact bytes GenericDriver writes to a Robolectric-shadowed Bluetooth socket for a
 * three-line document. The test opens the socket that the driver will find, prints a large
 * centered line, a small right-aligned line and a divider, drains what reached the printer, and
 * compares it with a hand-built stream.
 */
package com.lanvitix.jb_clube.printer_agent;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

/** The ESC/POS Bluetooth driver turns a document into size, alignment and text commands on its SPP socket. */
@RunWith(RobolectricTestRunner.class)
public class GenericDriverTest {

    @Test
    public void rendersDocumentAsEscPosOnTheSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth calls below run with this permission granted and with the adapter switched
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The sink is an InputStream that yields whatever the driver writes to the socket's output
        // stream.
        InputStream printer = shadowOf(socket).getOutputStreamSink();

        PrintDocument doc = new PrintDocument();
        doc.addLine("BILHETE", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        doc.addLine("Ação", PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);
        doc.addDivider();
        // The connection string names the same device address that the socket above was created
        // for.
        new GenericDriver(app, "bth://00:11:22:33:44:55").printDocument(app, doc);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // Everything the driver wrote is read until the sink reports the end of the stream.
        for (int n; (n = printer.read(buf)) != -1; )
            out.write(buf, 0, n);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1B, 0x21, 0x30, 0x1B, 0x61, 1});
        // The text is encoded in CP850, so the driver must write with the same code page; another
        // charset would give other bytes for the ç and ã of "Ação".
        expected.write("BILHETE\n".getBytes("CP850"));
        expected.write(new byte[]{0x1B, 0x21, 1, 0x1B, 0x61, 2});
        expected.write("Ação\n".getBytes("CP850"));
        // The divider is preceded by one command and has no size bytes, unlike the text lines.
        expected.write(new byte[]{0x1B, 0x61, 1});
        expected.write("--------------------------------\n".getBytes("CP850"));
        assertArrayEquals(expected.toByteArray(), out.toByteArray());
    }
}
