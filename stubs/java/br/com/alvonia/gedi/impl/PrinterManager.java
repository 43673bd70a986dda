// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The built-in 384-px thermal printer. Each printed row is placed on the paper as the attributes
 * say (key_attributes_align: 1 left, 2 right, else centre; key_attributes_marginleft in px);
 * getReceipt() gives the paper printed since the last printerInit, black on white.
 */
public class PrinterManager {
    public static final int WIDTH = 384;
    private static final int TEXT_HEIGHT = 24;

    private final List<Bitmap> rows = new ArrayList<>();

    public PrinterManager(Context context) {
    }

    public synchronized void printerInit() {
        rows.clear();
    }

    public synchronized void printText(String text) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_HEIGHT - 4);
        String[] lines = text.split("\n", -1);
        // A trailing newline ends the line before it instead of starting an empty one.
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < Math.max(count, 1); i++) {
            Bitmap row = Bitmap.createBitmap(WIDTH, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
            if (i < lines.length && !lines[i].isEmpty()) {
                new Canvas(row).drawText(lines[i], 0, TEXT_HEIGHT - 6, paint);
            }
            rows.add(row);
        }
    }

    public synchronized void printBitmap(Bitmap bitmap, Map<String, Object> attributes) {
        int align = intAttribute(attributes, "key_attributes_align");
        int margin = intAttribute(attributes, "key_attributes_marginleft");
        int x;
        if (align == 1) {
            x = margin;
        } else if (align == 2) {
            x = WIDTH - bitmap.getWidth();
        } else {
            x = margin + (WIDTH - margin - bitmap.getWidth()) / 2;
        }
        Bitmap row = Bitmap.createBitmap(WIDTH, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(row).drawBitmap(bitmap, x, 0, null);
        rows.add(row);
    }

    public synchronized void printQRCode(String data, int align, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        Bitmap qr = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Map<String, Object> attributes = new java.util.HashMap<>();
        attributes.put("key_attributes_align", align);
        printBitmap(qr, attributes);
    }

    /** 1 is the normal working temperature. */
    public int printerTemperature(Context context) {
        return 1;
    }

    public boolean printerPaper() {
        return true;
    }

    /** The paper printed since the last printerInit, or null when nothing was printed. */
    public synchronized Bitmap getReceipt() {
        if (rows.isEmpty()) {
            return null;
        }
        int height = 0;
        for (Bitmap row : rows) {
            height += row.getHeight();
        }
        Bitmap paper = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap row : rows) {
            canvas.drawBitmap(row, 0, y, null);
            y += row.getHeight();
        }
        return paper;
    }

    private static int intAttribute(Map<String, Object> attributes, String key) {
        Object value = attributes == null ? null : attributes.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
