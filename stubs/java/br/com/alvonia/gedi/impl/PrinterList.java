// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.impl;

import android.graphics.Bitmap;

import java.util.Map;

/** One queued printer command (Prntr replays them on Output). */
public class PrinterList {
    private final String command;
    private Bitmap bitmap;
    private Map<String, Object> map;
    private String data;
    public int align;
    public int height;

    public PrinterList(String command) {
        this.command = command;
    }

    public PrinterList(String command, Bitmap bitmap, Map<String, Object> map) {
        this(command);
        this.bitmap = bitmap;
        this.map = map;
    }

    public PrinterList(String command, String data, int align, int height) {
        this(command, data);
        this.align = align;
        this.height = height;
    }

    public PrinterList(String command, String data) {
        this(command);
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public String getData() {
        return data;
    }
}
