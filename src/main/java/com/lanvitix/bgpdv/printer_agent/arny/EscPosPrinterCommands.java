package com.lanvitix.bgpdv.printer_agent.arny;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** ESC/POS commands written to the printer's output stream. */
public class EscPosPrinterCommands {
    private final OutputStream outputStream;

    public EscPosPrinterCommands(OutputStream outputStream) {
        // Every command goes to this stream; the stream is not opened here.
        this.outputStream = outputStream;
    }

    /**
     * A blank raster image command (GS v 0) for an image widthBytes bytes (8 pixels each) wide and
     * height rows high: the 8-byte header then widthBytes * height zero bytes.
     */
    public static byte[] initImageCommand(int widthBytes, int height) {
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        // Mode 0 selects normal scale.
        data[3] = 0x00;
        // Width and height are 16-bit little-endian; a 576-pixel width is 72 bytes, written as
        // 0x48 0x00.
        data[4] = (byte) (widthBytes & 0xFF);
        data[5] = (byte) ((widthBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        return data;
    }

    /** Sends an image made by initImageCommand, then a line feed. */
    public EscPosPrinterCommands printImage(byte[] image) {
        try {
            outputStream.write(image);
            // The line feed advances the paper past the image.
            outputStream.write(0x0A);
            outputStream.flush();
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause, but write failures still
            // propagate.
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
