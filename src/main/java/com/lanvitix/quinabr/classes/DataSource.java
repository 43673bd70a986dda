/*
 * Keeps the app-wide prize and raffle lists fetched from the server, and runs one-shot callbacks
 * after each successful refresh. The static context must be set through init or the constructor
 * before an update is called, because both updates pass it to NetServices. Each update sends a GET
 * request and parses the JSON reply into the matching static list. It then runs the registered
 * notifiers once and drops them. The lookup methods scan whichever list was loaded last.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.quinabr.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    /**
     * Replaced as a whole on each successful reply and null until the first one, so readers should
     * check for null first.
     */
    public static ArrayList<PrizeInfo> Prizes;
    public static ArrayList<RaffleInfo> Raffles;

    private static Context context;
    /**
     * Created lazily on first registration; each entry is run at most once, after the next
     * successful refresh.
     */
    private static ArrayList<Runnable> prizeNotifiers;
    private static ArrayList<Runnable> rafflesNotifiers;

    public static boolean isUpdatingRaffles = false;

    public DataSource(Context context) {
        DataSource.context = context;
    }

    public static void init(Context context) {
        DataSource.context = context;
    }

    public static void updatePrizeData() {
        // Only a successful, parseable reply replaces Prizes and fires notifiers; a parse error
        // keeps the old list and leaves the notifiers waiting.
        NetServices.getInstance(context).get("?f=getPrizes", null, s -> {
            if(s.Success){
                String response = (String) s.ResponseData;
                try {
                    Prizes = PrizeInfo.arrayFromJson(response);
                    notifyPrizeListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData() {
        // This flag is cleared when the response arrives, so a failed request can be retried.
        isUpdatingRaffles = true;
        // A failed or unparseable reply keeps the previous Raffles list and leaves the notifiers
        // waiting.
        NetServices.getInstance(context).get("?f=getRaffles", null, s -> {
            if(s.Success){
                String response = (String) s.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(response);
                    notifyRafflesListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on both the success and failure paths, after any notifiers have finished.
            isUpdatingRaffles = false;
        });
    }

    /**
     * Linear scan that returns the first prize with matching Hits, or null if none matches;
     * iterating a null Prizes throws NullPointerException.
     */
    public static PrizeInfo getPrizeByHits(int hits) {
        for (PrizeInfo pi : Prizes) {
            if (pi.Hits == hits) return pi;
        }

        return null;
    }

    /**
     * Returns the first raffle whose Id matches, or null; like getPrizeByHits, it needs Raffles to
     * be loaded.
     */
    public static RaffleInfo getRaffleById(Integer id) {
        for (RaffleInfo ri : Raffles) {
            if (ri.Id == id) return ri;
        }

        return null;
    }

    public static void addPrizesNotifier(Runnable notifier) {
        if (prizeNotifiers == null) prizeNotifiers = new ArrayList<>();

        // contains() uses equals, so registering the same Runnable instance twice before a refresh
        // still runs it only once.
        if (!prizeNotifiers.contains(notifier)) {
            prizeNotifiers.add(notifier);
        }
    }

    public static void addRafflesNotifier(Runnable notifier) {
        if(rafflesNotifiers == null) rafflesNotifiers = new ArrayList<>();

        if (!rafflesNotifiers.contains(notifier)) {
            rafflesNotifiers.add(notifier);
        }
    }

    private static void notifyPrizeListeners() {
        if (prizeNotifiers == null) return;

        // One notifier's exception is logged and does not stop the rest. The loop runs over a
        // copy, so a notifier added during the pass waits for the next update.
        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        try {
            for (Runnable n : pending) {
                try {
                    n.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            // Re-posts the whole pass 100 ms later on a Handler for the current thread's looper
            // and skips the removal, so every pending notifier stays registered for the retry.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }

        // Notifiers are one-shot; the ones that ran are removed only after a full pass completes.
        prizeNotifiers.removeAll(pending);
    }

    /**
     * Same one-shot, copy-then-remove pass as notifyPrizeListeners, applied to raffle notifiers.
     */
    private static void notifyRafflesListeners() {
        if (rafflesNotifiers == null) return;

        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        try {
            for (Runnable n : pending) {
                try {
                    n.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.removeAll(pending);
    }
}
