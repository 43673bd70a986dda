/*
 * Keeps an app-wide static cache of prize and raffle lists fetched from the server, plus one-shot
 * listeners that run after a fetch succeeds. The context must be set first, through init or the
 * constructor, because both update methods pass it to NetServices.getInstance. Each successful
 * reply replaces the whole list and then fires that list's pending notifiers. The lookup methods
 * scan the current list in order and return the first match, or null.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quininha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

@SuppressWarnings("unused")
public class DataSource {
    /**
     * Replaced as a whole on each successful fetch; within this class it stays null until the
     * first successful updatePrizeData reply.
     */
    public static ArrayList<PrizeInfo> Prizes;
    public static ArrayList<RaffleInfo> Raffles;
    private static Context context;

    public static boolean FreeRun;

    public static void init(Context context) {
        DataSource.context = context;
    }

    /**
     * Creating an instance only stores the context in the shared static field; the instance has no
     * state of its own.
     */
    public DataSource(Context context) {
        DataSource.context = context;
    }

    //region Ticker section

    private static boolean UpdatingRecurrentData;
    private final static long TICKER_INTERVAL = 30 * 1000;

    //endregion

    //region Get Data section

    public static void updatePrizeData() {
        // If the request fails, nothing happens. If parsing throws, only a log is written. In both
        // cases the old list stays, no notifier runs, and the notifiers wait for the next
        // successful update.
        NetServices.getInstance(context).get("?f=getPrizes", null, object -> {
            if (object.Success) {
                String json = (String) object.ResponseData;
                try {
                    Prizes = PrizeInfo.arrayFromJson(json);
                    notifyPrizeListeners();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Works the same way as updatePrizeData, but for raffles.
     */
    public static void updateRafflesData() {
        NetServices.getInstance(context).get("?f=getRaffles", null, object -> {
            if (object.Success) {
                String json = (String) object.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(json);
                    notifyRafflesListeners();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //endregion

    //region Getters section

    public static PrizeInfo getPrizeById(int prizeId) {
        // Precondition: Prizes must already have been loaded, because iterating a null list throws
        // NullPointerException.
        for (PrizeInfo prize : Prizes) {
            if (prize.Id == prizeId) {
                return prize;
            }
        }

        return null;
    }

    /**
     * With duplicate quantities, list order decides which prize is returned: the first one wins.
     */
    public static PrizeInfo getPrizeByQuantity(int quantity) {
        for (PrizeInfo prize : Prizes) {
            if (prize.Quantity == quantity) {
                return prize;
            }
        }

        return null;
    }

    public static RaffleInfo getRaffleById(Integer raffleId) {
        for (RaffleInfo raffle : Raffles) {
            if (raffle.Id == raffleId) {
                return raffle;
            }
        }

        return null;
    }

    //endregion

    //region Interfaces

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo userInfo);
    }

    //endregion

    //region Listener implementation for prizes and raffles

    private static ArrayList<Runnable> prizeNotifiers;
    private static ArrayList<Runnable> rafflesNotifiers;

    /**
     * The list is created lazily. The contains check uses equals, so registering the same Runnable
     * instance twice keeps one entry, while two separately created lambdas count as two.
     */
    public static void addPrizesNotifier(Runnable runnable) {
        if (prizeNotifiers == null) {
            prizeNotifiers = new ArrayList<>();
        }

        if (!prizeNotifiers.contains(runnable)) {
            prizeNotifiers.add(runnable);
        }
    }

    public static void addRafflesNotifier(Runnable runnable) {
        if (rafflesNotifiers == null) {
            rafflesNotifiers = new ArrayList<>();
        }

        if (!rafflesNotifiers.contains(runnable)) {
            rafflesNotifiers.add(runnable);
        }
    }

    /**
     * Removing before any notifier was ever added is ignored.
     */
    public static void removePrizesNotifier(Runnable runnable) {
        if (prizeNotifiers == null) return;
        prizeNotifiers.remove(runnable);
    }

    // Notifiers are one-shot: the ones that ran are removed after the pass, which runs over a copy
    private static void notifyPrizeListeners() {
        if (prizeNotifiers == null) return;

        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        try {
            for (Runnable runnable : pending) {
                // Each notifier runs in its own try, so one that throws does not stop the rest; it
                // is still removed after the pass like the others.
                try {
                    runnable.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException cex) {
            // The loop runs over a copy, so a notifier that adds notifiers does not break
            // iteration; notifiers added during the pass stay registered for the next update.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }

        // Reached after a full pass; a notifier added during that pass stays registered for the
        // next update.
        prizeNotifiers.removeAll(pending);
    }

    /**
     * Mirrors notifyPrizeListeners for the raffle notifiers: it runs a copy and removes only the
     * notifiers it ran.
     */
    private static void notifyRafflesListeners() {
        if (rafflesNotifiers == null) return;

        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        try {
            for (Runnable runnable : pending) {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException cex) {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.removeAll(pending);
    }

    private static boolean isUpdating() {
        return UpdatingRecurrentData;
    }

    //endregion
}
