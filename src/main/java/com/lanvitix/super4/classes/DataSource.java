/*
 * Keeps the app-wide raffle list and prize table in static fields and refreshes them from the
 * network on request. updatePrizes and updateRaffles set a flag and post the fetch to a Handler.
 * The fetch callback parses the JSON reply into Prizes or Raffles and then runs every registered
 * notifier, whether or not the request or the parse succeeded. init or the constructor must supply
 * the Context before any refresh, because the fetch hands it to NetServices. The lookup helpers
 * read only the cached fields, so they rely on an earlier refresh having filled them.
 */
package com.lanvitix.super4.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.super4.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    public static ArrayList<RaffleInfo> Raffles;
    public static PrizeInfo Prizes;
    public static boolean UpdatingRaffles =false;

    /**
     * Static and shared, so init and every constructor call overwrite the same Context.
     */
    private static Context context = null;
    public static void init(Context ctx) {
        context = ctx;
    }
    public DataSource(Context ctx) {
         context = ctx;
    }
    private static final Handler handler = new Handler();
    private static final long TICKER_INTERVAL = 30000L;
    private static boolean UpdatingPrizes = false;

    public static synchronized void updatePrizes()
    {
        Log.d("DataSource", "updatePrizes");
        UpdatingPrizes=true;

        // A new Handler binds to the calling thread's Looper, so the fetch starts on that thread
        // after the current message ends; calling from a thread without a Looper throws.
        Handler updateDS = new Handler();
        updateDS.post(DataSource::updatePrizesHandler);
    }
    public static synchronized void updateRaffles()
    {
        Log.d("DataSource", "updateRaffles");
        UpdatingRaffles=true;

        Handler updateDS = new Handler();
        updateDS.post(DataSource::updateRafflesHandler);
    }

    private static void updatePrizesHandler()
    {
        // On success the reply body is parsed as JSON; if parsing fails, the stack trace is
        // printed and Prizes keeps its previous value.
        NetServices.getInstance(context).get("?f=getPrizes", null, result -> {
            if(result.Success) {
                String response= (String)result.ResponseData;

                try {
                    Prizes = PrizeInfo.fromJson(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after failed requests too, so listeners must cope with data that did not
            // change.
            notifyListeners();

        });
    }

    private static void updateRafflesHandler()
    {
        NetServices.getInstance(context).get("?f=getRaffles", null, result -> {
            if(result.Success) {
                String response= (String)result.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notifyListeners();

        });
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo userInfo);
    }

    public static ArrayList<com.lanvitix.keno20.classes.PrizeInfo> getKeno20PrizesByQuantity(int quantity) {
        ArrayList<com.lanvitix.keno20.classes.PrizeInfo> prizes = new ArrayList<>();
        // Requires Prizes to be loaded first. Example: with quantity 4 it returns, in list order,
        // every Keno20 entry whose Quantity is 4, or an empty list if none match.
        for (com.lanvitix.keno20.classes.PrizeInfo p : Prizes.Keno20PrizeInfo) {
            if(p.Quantity==quantity) {
                prizes.add(p);
            }
        }
        return prizes;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        // Returns the first raffle with a matching Id, or null when none matches.
        for (RaffleInfo r : Raffles) {
            if (r.Id==id)
                return r;
        }
        return null;
    }

    public static void addNotifier(Runnable notifyListeners) {
        if(notifiers==null)
            notifiers=new ArrayList<>();
        // Duplicates are detected with equals, so a Runnable added twice still runs only once per
        // notification.
        if(!notifiers.contains(notifyListeners))
            notifiers.add(notifyListeners);
    }

    public static void removeNotifier(Runnable notifyListeners) {
        if(notifiers==null)
            return;
        notifiers.remove(notifyListeners);
    }
    public static void clearNotifiers(){
        if(notifiers==null)
            return;
        notifiers.clear();
    }

    private static ArrayList<Runnable> notifiers;
    private static void notifyListeners() {
        if (notifiers!=null)
        {
            try {
                // Iterates over a copy so a notifier can add or remove notifiers from inside
                // run(); each run is caught on its own, so one failing listener does not stop the
                // rest.
                for (Runnable r : new ArrayList<>(notifiers)) {
                    try {
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (ConcurrentModificationException e)
            {
                // list changed while iterating; retry shortly
                Handler handler = new Handler();
                // Retries the whole notification 100 ms later on the current thread's Looper.
                handler.postDelayed(DataSource::notifyListeners, 100);
            }
        }
    }

}
