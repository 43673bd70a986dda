/*
 * Bucket lists grow on demand, one per calendar day.
 */
package com.lanvitix.ff.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Raffles of one group, bucketed by the day they run (key: that day's midnight in millis).
 */
public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates = new LongSparseArray<>();

    public RaffleGroupInfo(String name) {
        Name = name;
    }

    public void addRaffle(RaffleInfo raffle) {
        // Raffles without a date all share the bucket under key 0.
        long key = 0;
        if (raffle.Date != null) {
            // Works on a clone so the raffle's own Date keeps its time of day.
            Calendar day = (Calendar) raffle.Date.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // The key depends on the Calendar's own time zone, so two raffles only share a bucket
            // if their Calendars agree on the day.
            key = day.getTimeInMillis();
        }
        ArrayList<RaffleInfo> list = RaffleDates.get(key);
        if (list == null) RaffleDates.put(key, list = new ArrayList<>());
        list.add(raffle);
    }
}
