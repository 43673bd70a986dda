// Stand-in for the Sunmi pay SDK's printer service, which SunmiDriver reaches through
// SunmiPayKernel.mPrinterOpt by reflection. This stand-in has no paper: it lays each printed line out
// on a 32-column receipt and writes it to the log (tag "SunmiPrinter").
package com.sunmi.pay.hardware.aidlv2.print;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class PrinterOptV2 {
    private static final String TAG = "SunmiPrinter";
    private static final int COLUMNS = 32;

    private int alignment;

    public void printerInit() throws RemoteException {
        alignment = 0;
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlignment(int alignment) throws RemoteException {
        this.alignment = alignment;
    }

    public void printText(String text, Bundle format) throws RemoteException {
        boolean bold = format != null && format.getBoolean("fontBold");
        for (String line : text.split("\n", -1)) {
            if (!line.isEmpty()) {
                Log.i(TAG, align(bold ? line.toUpperCase() : line));
            }
        }
    }

    public void printQrCode(String data, int moduleSize, int errorLevel, Bundle format) throws RemoteException {
        Log.i(TAG, align("[QR " + data + "]"));
    }

    public void printBitmap(Bitmap bitmap, Bundle format) throws RemoteException {
        Log.i(TAG, align("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"));
    }

    public void lineFeed(int lines, Bundle format) throws RemoteException {
        for (int i = 0; i < lines; i++) {
            Log.i(TAG, "");
        }
    }

    private String align(String line) {
        int pad = COLUMNS - line.length();
        if (pad <= 0 || alignment == 0) {
            return line;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (alignment == 1 ? pad / 2 : pad); i++) {
            sb.append(' ');
        }
        return sb.append(line).toString();
    }
}
