/*
 * Keeps a shared list of upcoming raffles in Raffles and refreshes it from the server. update sets
 * a busy flag and posts the fetch. The fetch callback replaces Raffles when the reply parses,
 * clears the flag and calls notifyListeners, which restarts the ticker and runs every registered
 * Runnable. The ticker calls update again only when a user with a positive Id is set and FreeRun
 * is true. updateDataset instead merges a given list into Raffles by Id.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.rifa.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    public static ArrayList<RaffleInfo> Raffles;

    private static final Handler handler = new Handler();
    /**
     * 30 * 1000 ms, so a tick fires 30 seconds after startTicker.
     */
    private static final long TICKER_INTERVAL = 30 * 1000;
    private static Context context;

    private static boolean UpdatingRecurrentData = false;

    public static void init(Context ctx){
        context = ctx;
    }

    public DataSource(Context ctx) {
        context = ctx;
    }

    /**
     * Never reposts itself. If its check fails, no tick follows until startTicker runs again, as
     * notifyListeners does after each fetch.
     */
    private static Runnable ticker = () -> {
        if(Globals.userInfo != null && Globals.userInfo.Id > 0 && DataSource.FreeRun && !isUpdating()) {
            DataSource.update();
        }
    };
    private static ArrayList<Runnable> notifiers;
    public static boolean FreeRun = false;

    /*==========
      PUBLIC
      ==========*/
    public static synchronized void update() {
        // The flag clears only when the response arrives, so calls made in between are dropped,
        // not queued.
        if (isUpdating()) return;

        Log.d("DataSource", "Update");

        UpdatingRecurrentData = true;
        // new Handler() uses the calling thread's Looper and needs that thread to have one, so the
        // request starts only after update has returned.
        new Handler().post(DataSource::updateRecurrentData);
    }

    private static void updateRecurrentData() {
        NetServices.getInstance(context).get("?f=getUpcomingRaffles", null,
                response -> {
                    if (response.Success) {
                        String data = (String) response.ResponseData;
                        try {
                            // On a parse error, or when Success is false, Raffles keeps its
                            // previous list.
                            Raffles = RaffleInfo.arrayFromJson(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for failed and successful replies alike, so listeners run even when
                    // Raffles is unchanged.
                    UpdatingRecurrentData = false;
                    notifyListeners();
                });
    }

    /**
     * Needs Raffles to be non-null. Example: Raffles with Ids 1,2,3 and arrayResult with Ids 2,3,4
     * leaves 2,3,4; entries 2 and 3 are replaced in place by the new objects, 1 is removed and 4
     * is appended. With repeated Ids only the first match counts.
     */
    public static void updateDataset(ArrayList<RaffleInfo> arrayResult) {
        ArrayList<RaffleInfo> removedRaffles = new ArrayList<>();
        for (RaffleInfo raffle : Raffles) {
            boolean found = false;
            for (RaffleInfo newRaffle : arrayResult) {
                if (raffle.Id == newRaffle.Id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removedRaffles.add(raffle);
            }

        }
        ArrayList<RaffleInfo> addedBets = new ArrayList<>();
        for (RaffleInfo newBet : arrayResult) {
            boolean found = false;
            for (RaffleInfo bet : Raffles) {
                if (newBet.Id == bet.Id) {
                    found = true;
                    break;
                }
            }
            if(!found){
                addedBets.add(newBet);
            }
        }


        
        for(RaffleInfo r : arrayResult){
            for(int i=0;i<Raffles.size();i++){
                if(r.Id == Raffles.get(i).Id){
                    Raffles.set(i, r);
                    break;
                }
            }
        }

        for (int i = removedRaffles.size() - 1; i >= 0; i--) {
            Raffles.remove(removedRaffles.get(i));
        }
        Raffles.addAll(addedBets);
    }

    /**
     * Returns the first raffle whose Id matches, or null when none does.
     */
    public static RaffleInfo getRaffleById(Integer id) {
        for(RaffleInfo event : Raffles){
            if(event.Id == id){
                return event;
            }
        }
        return null;
    }


    public static void addNotifier(Runnable r){
        if(notifiers== null) notifiers = new ArrayList<>();
        // contains compares with equals, so the same instance registered twice is kept once.
        if(!notifiers.contains(r)) {
            notifiers.add(r);
        }
        // Unless a fetch is pending, this runs every listener, not just the new one, and restarts
        // the ticker.
        if(!isUpdating())
            notifyListeners();
    }
    public static void removeNotifier(Runnable r){
        if(notifiers == null) return;
        notifiers.remove(r);
    }






    /*==========
      PRIVATE
      ==========*/
    private static void notifyListeners() {
        DataSource.stopTicker();
        DataSource.startTicker();

        if (notifiers != null) {
            try {
                for (Runnable r : new ArrayList<>(notifiers)) {
                    try {
                        // Each exception is caught and printed so one failing listener does not
                        // stop the rest.
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (ConcurrentModificationException exception){
                // The loop runs over a copy, so a listener that adds or removes listeners does
                // not reach here.
                new Handler().postDelayed(DataSource::notifyListeners, 100);
            }
        }
    }

    private static boolean isUpdating(){
        return UpdatingRecurrentData;
    }

    public static void startTicker() {
        // removeCallbacks drops any pending ticker first, so at most one tick is queued at a time.
        stopTicker();
        handler.postDelayed(ticker, TICKER_INTERVAL);
    }

    public static void stopTicker() {
        handler.removeCallbacks(ticker);
    }
}
