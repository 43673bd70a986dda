/*
 * Wraps the text of a QR code line and renders it with the ZXing QRCodeWriter into an ARGB bitmap,
 * one pixel per matrix module, black for set modules and white elsewhere.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

/** Content of a QR code line in a PrintDocument. */
public class QRCodeData {
    public String Content;

    public QRCodeData(String content) {
        Content = content;
    }

    /** Draws the QR code black on white at the given size. */
    public Bitmap encodeAsBitmap(int width, int height) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(Content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            // ZXing's checked WriterException is rethrown as an IOException, so callers handle a
            // failed encoding like any other print I/O error.
            throw new IOException(e);
        }
        // The bitmap size comes from the matrix, not from the width and height arguments, so the
        // two cannot get out of step.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
