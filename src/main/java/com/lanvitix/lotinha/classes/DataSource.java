package com.lanvitix.lotinha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.lotinha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Static holder for the prize and raffle lists loaded from the server, plus one-shot listeners
 * that run after each reload.
 */
public class DataSource {

    public static ArrayList<RaffleInfo> Raffles;
    public static boolean isUpdatingRaffles = false;
    public static ArrayList<PrizeInfo> Prizes;
    private static ArrayList<Runnable> rafflesNotifiers;
    private static ArrayList<Runnable> prizeNotifiers;
    private static Context context;

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo userInfo);
    }

    /**
     * Must be called before updatePrizeData or updateRafflesData, which build their requests from
     * this context.
     */
    public static void init(Context pContext) {
        context = pContext;
    }

    /**
     * Writes the same static context as init, so every new instance replaces it for all callers.
     */
    public DataSource(Context pContext) {
        context = pContext;
    }

    public static void updatePrizeData() {
        NetServices.getInstance(context).get("?f=getPrizes", null, responseObject -> {
            if(responseObject.Success) {
                String s = (String) responseObject.ResponseData;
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
        // Set before the request goes out and cleared when the response arrives, so a failed
        // request can be retried.
        isUpdatingRaffles = true;
        NetServices.getInstance(context).get("?f=getRaffles", null, responseObject -> {
            if(responseObject.Success) {
                String s = (String) responseObject.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(s);
                    notifyRafflesListeners();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when parsing threw or the request failed, so either still ends the updating state.
            isUpdatingRaffles = false;
        });
    }

    /**
     * Throws if Prizes is still null, i.e. before the first successful prize load.
     */
    public static ArrayList<PrizeInfo> getActiveBetTypes() {
        ArrayList<PrizeInfo> arrayList = new ArrayList<>();
        for(PrizeInfo i : Prizes) arrayList.add(i);
        return  arrayList;
    }


    public static PrizeInfo getPrizeByQuantity(int quantity) {
        for(PrizeInfo i : Prizes) if(i.Quantity == quantity) return  i;
        return null;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        // Compares Id against a boxed Integer; if Id is also an Integer this is a reference
        // comparison, which only holds reliably for small cached values.
        for(RaffleInfo i : Raffles) if(i.Id == id) return i;
        return null;
    }

    public static void addPrizesNotifier(Runnable notifier) {
        if(prizeNotifiers == null) prizeNotifiers = new ArrayList<>();
        // Duplicate registration of the same Runnable is ignored, so it runs at most once per
        // notification.
        if(!prizeNotifiers.contains(notifier)) prizeNotifiers.add(notifier);
    }

    public static void addRafflesNotifier(Runnable notifier) {
        if(rafflesNotifiers == null) rafflesNotifiers = new ArrayList<>();
        if(!rafflesNotifiers.contains(notifier)) rafflesNotifiers.add(notifier);
    }

    private static void notifyPrizeListeners() {
        if(prizeNotifiers == null) return;
        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        try {
            // Each listener's exception is caught and printed so one failure does not stop the
            // rest.
            for(Runnable f : pending) try {f.run(); } catch (Exception ignored) {ignored.printStackTrace();}
        }
        catch (ConcurrentModificationException e) {
            // The loop runs over a copy, so a listener that adds notifiers does not break
            // iteration; notifiers added during the pass stay registered for the next update.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }
        // Notifiers are one-shot: after a full pass the ones that ran are removed and callers must
        // register again for the next update.
        prizeNotifiers.removeAll(pending);
    }

    private static void notifyRafflesListeners() {
        if(rafflesNotifiers == null) return;
        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        try {
            for(Runnable f : pending) try {f.run(); } catch (Exception ignored) {ignored.printStackTrace();}
        }
        catch (ConcurrentModificationException e) {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }
        rafflesNotifiers.removeAll(pending);
    }
}
