package com.lanvitix.jb_clube.classes;

import java.util.Calendar;

/** The server's clock: each server reply's time adjusts the offset from the device clock. */
public class MyClock {
    private static long offset = 0;

    /**
     * A null serverTime keeps the last offset. Example: the server at 10:00:05 while the device
     * reads 10:00:00 gives an offset of 5000 ms.
     */
    public static synchronized void adjust(Calendar serverTime) {
        if (serverTime != null)
            offset = serverTime.getTimeInMillis() - System.currentTimeMillis();
    }

    /** The current time on the server's clock. */
    public static synchronized Calendar now() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + offset);
        return c;
    }
}
