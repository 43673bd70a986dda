package com.lanvitix.bgpdv.printer_agent.arny;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Paper size of an ESC/POS printer: its printable width in pixels and characters per line. */
public class EscPosPrinterSize {
    protected final int printerWidthPx;
    protected final int printerNbrCharactersPerLine;

    public EscPosPrinterSize(int printerWidthPx, int printerNbrCharactersPerLine) {
        this.printerWidthPx = printerWidthPx;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public int getPrinterWidthPx() {
        return printerWidthPx;
    }

    /** Width of one character in pixels. */
    public float getPrinterCharSizeWidthPx() {
        // 384 px at 32 characters gives 12 px a character.
        return (float) printerWidthPx / printerNbrCharactersPerLine;
    }

    /**
     * The bitmap, scaled down to the paper width, as a raster image command: the 8-byte header of
     * EscPosPrinterCommands.initImageCommand, then one bit a pixel (dark pixels set).
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        // Narrower bitmaps keep their size and are never stretched.
        if (bitmap.getWidth() > printerWidthPx) {
            // The height scales by the same ratio, at least 1 row: 1000x200 onto 384 px gives
            // 384x77.
            int h = Math.max(1, Math.round(bitmap.getHeight() * (float) printerWidthPx / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, printerWidthPx, h, true);
        }
        // Rows are padded to whole bytes; a 385-pixel width gives 49 bytes a row.
        int width = bitmap.getWidth(), height = bitmap.getHeight(), widthBytes = (width + 7) / 8;
        byte[] data = EscPosPrinterCommands.initImageCommand(widthBytes, height);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Dark means mostly opaque with r+g+b under 384, an average below 128. Transparent
                // pixels stay blank.
                if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384)
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return data;
    }
}
