/*
 * Sorts the raffles of one group into day buckets. addRaffle truncates the raffle's date to
 * midnight and appends the raffle to the list under that key, creating the list on first use;
 * undated raffles go under key 0.
 */
package com.lanvitix.lotinha.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Raffles of one group, keyed by the start of their day in millis (0 for raffles without date).
 */
public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates = new LongSparseArray<>();

    public RaffleGroupInfo(String name) {
        Name = name;
    }

    public void addRaffle(RaffleInfo raffle) {
        long key = 0;
        if (raffle.Date != null) {
            // Works on a copy so that the raffle's own Date keeps its time of day.
            Calendar c = (Calendar) raffle.Date.clone();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            key = c.getTimeInMillis();
        }
        ArrayList<RaffleInfo> list = RaffleDates.get(key);
        if (list == null) {
            list = new ArrayList<>();
            RaffleDates.put(key, list);
        }
        list.add(raffle);
    }
}
