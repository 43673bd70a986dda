package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;

/**
 * Base of every printer driver. The paper settings are static: the driver built last sets them,
 * and the ticket builders read them (column count, bitmap support, width in pixels).
 */
public abstract class PrinterDriver {
    /**
     * Defaults until a driver sets them. Being static, they are shared by all drivers and hold
     * whatever the last one wrote.
     */
    public static int Columns = 32;
    public static boolean BitmapSupport = false;
    public static int PixelsWidth = 384;

    public String getTag() {
        return getClass().getSimpleName();
    }

    public abstract void printDocument(Context context, PrintDocument document);

    public abstract void close();

    public abstract boolean isConnected();

    public int getPixelsWidth() {
        return PixelsWidth;
    }

    public byte[] getPixelsWith() {
        return new byte[0];
    }
}
