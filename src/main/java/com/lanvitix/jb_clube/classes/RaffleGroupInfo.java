/*
 * Buckets draws by calendar day. addRaffle clones each draw's date, truncates the clone to
 * midnight in that Calendar's own time zone, and appends the draw to the list under that key,
 * creating the list on first use.
 */
package com.lanvitix.jb_clube.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

/** Draws of one group (e.g. "Rio"), split by day: RaffleDates maps a day's midnight (ms) to its draws. */
public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates = new LongSparseArray<>();

    public RaffleGroupInfo(String name) {
        Name = name;
    }

    public void addRaffle(RaffleInfo raffle) {
        // The clone keeps raffle.Date itself unchanged. Draws without a date all share key 0.
        long day = 0;
        if (raffle.Date != null) {
            Calendar c = (Calendar) raffle.Date.clone();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            day = c.getTimeInMillis();
        }
        ArrayList<RaffleInfo> list = RaffleDates.get(day);
        if (list == null) {
            list = new ArrayList<>();
            RaffleDates.put(day, list);
        }
        list.add(raffle);
    }
}
