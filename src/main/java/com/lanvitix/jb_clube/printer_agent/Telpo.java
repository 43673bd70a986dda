package com.lanvitix.jb_clube.printer_agent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Driver for the built-in printer of Telpo terminals. Creating it probes the device: on a Telpo
 * terminal it becomes INSTANCE. No Telpo printer library is called by this tree, so the document
 * is laid out as text (TextRender) and handed to the log.
 */
public class Telpo extends PrinterDriver {
    @SuppressLint("StaticFieldLeak") public static Telpo INSTANCE = null;

    private static final String TAG = "Telpo";

    /**
     * Off Telpo hardware the object stays inert: Columns keeps PrinterDriver's value and
     * isConnected() returns false, which is how probing tells the terminal apart.
     */
    public Telpo(Context context) {
        if (isPresent()) {
            // Characters per printed line.
            Columns = 32;
            INSTANCE = this;
        }
    }

    public static boolean isPresent() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase().contains("TELPO");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void printDocument(Context context, PrintDocument document) {
        Log.i(TAG, TextRender.printDocument(document, Columns));
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isConnected() {
        // Only the last instance built on a Telpo terminal reports connected.
        return INSTANCE == this;
    }
}
