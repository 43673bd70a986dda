/*
 * A printer driver that sends nothing. printDocument only logs the document's line count, close
 * does nothing, and isConnected always returns true, so callers never wait for a connection.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;
import android.util.Log;

public class NullPrinter extends PrinterDriver {
    @Override
    public String getTag() {
        return "None";
    }

    @Override
    public void printDocument(Context context, PrintDocument pData) {
        Log.i("NullPrinter", "Simulating print of " + pData.Lines.size() + " lines");
    }

    @Override
    public void close() {
        // DO NOTHING
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
