// Stand-in for the Datecs printer SDK's Printer (com.datecs.api.printer), written from the calls in
// DPP250 and PagSeguro. Not the vendor's code: it writes plain ESC/POS bytes to the given stream.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Printer {
    private static boolean debug;
    private final InputStream in;
    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) throws IOException {
        if (out == null)
            throw new IOException("No output stream");
        this.in = in;
        this.out = out;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /** The printer answers with nothing this stand-in can read, so the information is empty. */
    public PrinterInformation getInformation() throws IOException {
        return new PrinterInformation();
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    public void printText(byte[] data) throws IOException {
        write(data);
    }

    public void printText(String text) throws IOException {
        write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** ESC @ */
    public void reset() throws IOException {
        write(new byte[]{0x1B, 0x40});
    }

    /** ESC J n: feeds n dots. */
    public void feedPaper(int dots) throws IOException {
        write(new byte[]{0x1B, 0x4A, (byte) Math.min(255, Math.max(0, dots))});
    }

    /** BEL */
    public void beep() throws IOException {
        write(new byte[]{0x07});
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() {
        try {
            out.close();
            if (in != null)
                in.close();
        } catch (IOException ignored) {
        }
    }
}
