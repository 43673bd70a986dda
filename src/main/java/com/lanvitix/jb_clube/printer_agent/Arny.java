/*
 * A PrinterDriver for a device recognised by its Build.HARDWARE name. The constructor stores the
 * context and itself in static fields. Connection state comes from GPOS800's shared iGedi field
 * rather than from this class.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;
import android.os.Build;

import br.com.alvonia.gedi.interfaces.IPRNTR;

public class Arny extends PrinterDriver {
    public static Arny INSTANCE;
    private static IPRNTR iPrntr;
    private static Context context;

    public static boolean isPresent(){
        return "".equals(Build.HARDWARE);
    }

    public Arny(Context context){
        Arny.context = context;
        INSTANCE = this;
    }

    @Override
    public void printDocument(Context context, PrintDocument doc) {
        new Thread(() -> {
        }).start();
    }

    @Override
    public boolean isConnected() {
        return GPOS800.iGedi != null;
    }

    @Override
    public void close() {

    }

    @Override
    public byte[] getPixelsWith() {
        return new byte[0];
    }

    @Override
    public String getTag() {
        return "Arny";
    }
}
