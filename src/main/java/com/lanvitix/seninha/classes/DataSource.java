/*
 * Holds the raffle and prize lists as static state shared across screens, loads them from the
 * server through NetServices and runs registered runnables when a load succeeds. init or the
 * constructor must set the static context before any update call. Notifiers are one-shot: each
 * notify pass runs a snapshot of them and then removes that snapshot, so a screen registers again
 * for every load it needs.
 */
package com.lanvitix.seninha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.seninha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    /**
     * Both lists stay null until their first successful load, and a failed load leaves the
     * previous list in place.
     */
    public static ArrayList<RaffleInfo> Raffles;
    public static ArrayList<PrizeInfo> Prizes;
    private static ArrayList<Runnable> rafflesNotifiers;
    private static ArrayList<Runnable> prizeNotifiers;
    /**
     * Set when a raffles request starts and cleared in its callback, whether or not the request or
     * parsing succeeded.
     */
    public static boolean isUpdatingRaffles;
    private static Context context;

    public static void init(Context context){
        DataSource.context = context;
    }
    public DataSource(Context context){
        DataSource.context = context;
    }

    public static void updatePrizeData(){
        // On a failed request or a parse error, Prizes stays unchanged and no notifier runs, so
        // registered runnables wait for a later successful load.
        NetServices.getInstance(context).get("?f=getPrizes",null, (r)->{
            if(r.Success) {
                String json = (String)r.ResponseData;
                try {
                    DataSource.Prizes = PrizeInfo.arrayFromJson(json);
                    notifyPrizeListeners();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData(){
        isUpdatingRaffles = true;
        NetServices.getInstance(context).get("?f=getRaffles",null, (r)->{
            if(r.Success) {
                String json = (String)r.ResponseData;
                try {
                    DataSource.Raffles = RaffleInfo.arrayFromJson(json);
                    notifyRafflesListeners();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            isUpdatingRaffles = false;
        });
    }

    /**
     * Linear search that returns the first prize with the given Quantity, or null if none matches.
     */
    public static PrizeInfo getPrizeByQuantity(int q){
        for(PrizeInfo info : Prizes){
            if(info.Quantity == q)return info;
        }
        return null;
    }

    public static RaffleInfo getRaffleById(Integer raffleId) {
        for(RaffleInfo raffleInfo : Raffles){
            if(raffleInfo.Id == raffleId) return raffleInfo;
        }

        return null;
    }

    /**
     * Duplicates are rejected by equals, so adding the same Runnable instance again does nothing,
     * while a separate lambda object counts as a new entry.
     */
    public static void addPrizesNotifier(Runnable listener){
        if(prizeNotifiers == null){
            prizeNotifiers = new ArrayList<>();
        }

        if(!prizeNotifiers.contains(listener))
            prizeNotifiers.add(listener);
    }

    public static void addRafflesNotifier(Runnable listener){
        if(rafflesNotifiers == null){
            rafflesNotifiers = new ArrayList<>();
        }

        if(!rafflesNotifiers.contains(listener))
            rafflesNotifiers.add(listener);
    }

    /**
     * Runs each listener once, then drops the ones that ran; listeners must re-register to hear about
     * later loads.
     */
    private static void notifyPrizeListeners(){
        if(prizeNotifiers==null) return;
        // Runnables added while the snapshot runs are not in it, so they stay registered for the
        // next load. An exception from one runnable is logged and does not stop the rest.
        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        try {
            for (Runnable listener : pending){
                try {
                    listener.run();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e){
            // On this path the list is kept whole, and the pass is retried 100 ms later on a
            // Handler bound to the current thread's looper.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }
        prizeNotifiers.removeAll(pending);
    }

    private static void notifyRafflesListeners(){
        if(rafflesNotifiers==null) return;
        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        try {
            for (Runnable listener : pending){
                try {
                    listener.run();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e){
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }
        rafflesNotifiers.removeAll(pending);
    }
}
