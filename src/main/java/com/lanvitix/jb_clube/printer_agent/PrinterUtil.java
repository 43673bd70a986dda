package com.lanvitix.jb_clube.printer_agent;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap helpers for the ESC/POS drivers. */
public class PrinterUtil {

    /** Scales a bitmap down (keeping its aspect ratio) so it is at most maxWidth wide. */
    public static Bitmap scaleToFitWidth(Bitmap bitmap, int maxWidth) {
        if (bitmap.getWidth() <= maxWidth)
            return bitmap;
        // Keeps the aspect ratio. For example, 600x300 at maxWidth 384 gives 384x192. The max
        // keeps at least one row for very flat images.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * The bitmap as an ESC/POS raster command (GS v 0): a pixel is printed when it is dark and
     * not transparent.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes. A width of 10 takes 2 bytes, and its last 6 bits stay
        // blank.
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // Width in bytes and height are sent low byte first, so each must stay below 65536.
        data[4] = (byte) (widthBytes & 0xFF);
        data[5] = (byte) ((widthBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Weighted luminance in integer math, from 0 to 255.
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && luminance < 128)
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return data;
    }
}
