/*
 * A static store for the prize table and the raffle list that the keno screens share. Both are
 * fetched from the server through NetServices, which needs the Context given to init, so init must
 * be called before any update. Callers that need the data register a Runnable. It runs once after
 * the next successful load and is then removed, so it does not fire again on later loads. Prizes
 * can also be built locally from a comma-separated string. The lookup methods iterate the lists
 * directly, so they need them to be loaded first.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.keno20.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    /**
     * Set only by init and used by both update methods to obtain NetServices.
     */
    private static Context context;

    /**
     * Created on the first registration. Each entry runs once, then notifyPrizeListeners removes
     * it.
     */
    private static ArrayList<Runnable> prizeNotifiers;
    public static ArrayList<PrizeInfo> Prizes;

    private static ArrayList<Runnable> rafflesNotifiers;
    public static ArrayList<RaffleInfo> Raffles;
    /**
     * Set to true while a raffle request is in flight, so callers can avoid starting a duplicate.
     */
    public static boolean isUpdatingRaffles = false;

    public static void init(Context c) {
        context = c;
    }

    public static void updatePrizeData() {
        // On success, Prizes is replaced by the parsed list. On failure or a parse error, the old
        // list and the queued notifiers stay as they are.
        NetServices.getInstance(context).get("?f=getPrizes", null, object -> {
            if(object.Success) {
                String s = (String)object.ResponseData;
                try {
                    Prizes = PrizeInfo.arrayFromJson(s);
                    notifyPrizeListeners();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData() {
        isUpdatingRaffles = true;
        NetServices.getInstance(context).get("?f=getRaffles", null, object -> {
            if(object.Success) {
                String s = (String)object.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(s);
                    notifyRafflesListeners();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is cleared after every response, including failed ones, so a later caller can
            // retry the fetch.
            isUpdatingRaffles = false;
        });
    }

    /**
     * Returns a new list holding the matching prizes in table order, and an empty list if none
     * match.
     */
    public static ArrayList<PrizeInfo> getPrizesByQuantity(int quantity) {
        ArrayList<PrizeInfo> result = new ArrayList<>();
        for(PrizeInfo p : Prizes) {
            if(p.Quantity == quantity)
                result.add(p);
        }
        return result;
    }

    /**
     * Appends to Prizes rather than replacing it, so a second call for the same quantity adds a
     * second set of entries. For example, quantity 3 with "0,2.5,10" adds (hits 0, prize 0), (1,
     * 0), (2, 2.5) and (3, 10).
     */
    public static void loadPrizesFromString(int quantityOfNumbers, String input) {
        if(Prizes == null)
            DataSource.Prizes = new ArrayList<>();

        PrizeInfo zeroGoodHits = new PrizeInfo();
        zeroGoodHits.Hits = 0;
        zeroGoodHits.Prize = 0;
        zeroGoodHits.Quantity = quantityOfNumbers;
        DataSource.Prizes.add(zeroGoodHits);

        String[] array = input.split("\\,");
        int hits = 1;
        for(String pvalue : array) {
            PrizeInfo p = new PrizeInfo();
            p.Hits = hits;
            p.Prize = Globals.parseFloat(pvalue);
            p.Quantity = quantityOfNumbers;
            DataSource.Prizes.add(p);
            hits++;
        }
    }

    /**
     * Returns the first prize with that Id, or null if there is none.
     */
    public static PrizeInfo getPrizeById (int i) {
        for(PrizeInfo prize : Prizes) {
            if(prize.Id == i)
                return prize;
        }
        return null;
    }

    /**
     * Collects each distinct positive quantity in first-seen order. For example, quantities 2, 2,
     * 3, 0 give [2, 3].
     */
    public static ArrayList<Integer> getPossibleQuantities() {
        ArrayList<Integer> result = new ArrayList<>();
        for(PrizeInfo prize : Prizes) {
            if(prize.Quantity > 0 && !result.contains(prize.Quantity)) {
                result.add(prize.Quantity);
            }
        }
        return result;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        // The id is unboxed and compared by value. The first match is returned.
        for(RaffleInfo info : Raffles)
            if(info.Id == id.intValue())
                return info;
        return null;
    }

    public static void addPrizesNotifier(Runnable r) {
        if(prizeNotifiers == null)
            prizeNotifiers = new ArrayList<>();
        // The same Runnable instance is queued only once. A separately created lambda counts as a
        // new entry.
        if(!prizeNotifiers.contains(r))
            prizeNotifiers.add(r);
    }

    public static void addRafflesNotifier(Runnable r) {
        if(rafflesNotifiers == null)
            rafflesNotifiers = new ArrayList<>();
        if(!rafflesNotifiers.contains(r))
            rafflesNotifiers.add(r);
    }

    private static void notifyPrizeListeners() {
        if(prizeNotifiers == null)
            return;

        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        try {
            // One failing listener does not stop the rest. The loop runs over a copy, so a
            // listener registered during the loop stays queued for the next update.
            for(Runnable r : pending) {
                try {
                    r.run();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException e) {
            // The retry is posted on a Handler bound to the looper of the calling thread, 100 ms
            // later.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }
        // Only the runnables that were in the snapshot are removed, so any registered while they
        // ran stay for the next load.
        prizeNotifiers.removeAll(pending);
    }

    /**
     * Works the same way as notifyPrizeListeners, but for the raffle notifiers.
     */
    private static void notifyRafflesListeners() {
        if(rafflesNotifiers == null)
            return;

        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        try {
            for(Runnable r : pending) {
                try {
                    r.run();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException e) {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }
        rafflesNotifiers.removeAll(pending);
    }
}
