/*
 * Keeps static caches of bet variations, bet types, raffles and quoted hunches, refreshed from the
 * server. update sets a busy flag and posts the fetch to the main looper. The network callback
 * replaces each list the server returned, merges the raffle list, clears the flag and calls
 * notifyListeners. That call restarts a 30-second ticker, which calls update again only while a
 * user is logged in and FreeRun is true. The lookups scan the cached lists in order and return
 * null or an empty list while nothing is loaded.
 */
package com.lanvitix.jb_clube.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;

import java.util.Objects;

import java.util.ArrayList;

public class DataSource {
    public static ArrayList<BetVariation> BetVariations;
    public static ArrayList<BetInfo> BetTypes;
    public static ArrayList<RaffleInfo> Raffles;
    public static ArrayList<QuotedHunch> QuotedHunches;

    /**
     * Bound to the main looper, so the ticker and each fetch start on the main thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds, so 30 seconds between refresh attempts.
     */
    private final static long TICKER_INTERVAL = 30000;
    private static final Runnable ticker = () -> {
        if (Globals.userInfo == null || Globals.userInfo.Id <= 0)
            return;

        if (!DataSource.FreeRun)
            return;
        if (isUpdating())
            return;

        update();
    };

    /**
     * Set in update and cleared only in the fetch callback or when netServices is null; while it
     * is set, update, the ticker and addNotifier's immediate notify are all skipped.
     */
    private static boolean UpdatingRecurrentData = false;

    /**
     * Gates only the ticker; calling update directly works whatever its value.
     */
    public static boolean FreeRun = false;

    public static synchronized void update() {
        if (isUpdating())
            return;

        Log.d("DataSource", "Update");


        UpdatingRecurrentData = true;
        handler.post(DataSource::updateRecurrentData);
    }

    private static synchronized void updateRecurrentData() {
        // Without network services the flag is cleared and no listener is notified, so the ticker
        // is not restarted either.
        if (Globals.netServices == null) {
            UpdatingRecurrentData = false;
            return;
        }

        // The flag is cleared and listeners notified whether or not the call succeeded. On failure
        // or a parse error the caches keep their old contents, and a section missing from the
        // response keeps its previous list.
        Globals.netServices.get("service/service_jb_beta3.php?f=updateRecurrentData", null, obj -> {
            if (obj.Success) {
                String res = (String)obj.ResponseData;
                try {
                    UpdateClasses u = UpdateClasses.fromJson(res);
                    synchronized (DataSource.class) {
                        if (u.BetVariations != null)
                            BetVariations = u.BetVariations;
                        if (u.BetTypes != null)
                            BetTypes = u.BetTypes;
                        if (u.QuotedHunches != null)
                            QuotedHunches = u.QuotedHunches;

                        if (u.Raffles != null) {
                            updateRafflesList(u.Raffles);
                        }
                    }
                } catch (Exception e) {
                    Log.e("DataSource", "Error updating recurrent data", e);
                }
            }

            UpdatingRecurrentData = false;

            notifyListeners();
        });
    }

    // Drops leading raffles no longer present and appends trailing new ones
    private static synchronized void updateRafflesList(ArrayList<RaffleInfo> newRaffles) {
        if (Raffles == null) {
            Raffles = newRaffles;
            return;
        }

        // Example: old ids [1,2,3] and new ids [2,3,4] remove 1 (stopping at 2) and add 4
        // (stopping at 3), which gives [2,3,4]. Raffles that are kept stay the old objects, so
        // field changes sent for them are not applied, and gaps in the middle are not touched.
        ArrayList<RaffleInfo> toRemove = new ArrayList<>();
        for (RaffleInfo raffle : Raffles) {
            if (!raffleExists(raffle, newRaffles)) {
                toRemove.add(raffle);
            } else {
                break;
            }
        }

        ArrayList<RaffleInfo> toAdd = new ArrayList<>();
        for (int i = newRaffles.size() - 1; i >= 0; i--) {
            RaffleInfo newRaffle = newRaffles.get(i);
            if (!raffleExists(newRaffle, Raffles)) {
                // Collected from the end backwards, then put back in server order.
                toAdd.add(0, newRaffle);
            } else {
                break;
            }
        }

        Raffles.removeAll(toRemove);
        Raffles.addAll(toAdd);
    }

    /**
     * Matches on Id alone.
     */
    private static boolean raffleExists(RaffleInfo raffle, ArrayList<RaffleInfo> list) {
        for (RaffleInfo r : list) {
            if (r.Id == raffle.Id) return true;
        }
        return false;
    }

    public static ArrayList<BetInfo> getActiveBetTypes() {
        ArrayList<BetInfo> ret = new ArrayList<>();
        if (BetTypes != null) {
            for (BetInfo b : BetTypes) {
                if (b.Active) {
                    ret.add(b);
                }
            }
        }

        return ret;
    }

    public static ArrayList<RaffleInfo> getActiveRaffles() {
        ArrayList<RaffleInfo> ret = new ArrayList<>();
        if (Raffles != null) {
            for (RaffleInfo b : Raffles) {
                if (b.Active) {
                    ret.add(b);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first bet type whose prefix matches exactly, or null if none matches or nothing
     * is loaded.
     */
    public static BetInfo getBetTypeByPrefix(String prefix) {
        if (BetTypes != null) {
            for (BetInfo b : BetTypes) {
                if (b.Prefix.equals(prefix)) {
                    return b;
                }
            }
        }

        return null;
    }

    public static BetInfo getBetInfoByPrefix(String prefix) {
        if (BetTypes != null) {
            for (BetInfo b : BetTypes) {
                if (b.Prefix.equals(prefix)) {
                    return b;
                }
            }
        }

        return null;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        if (Raffles != null)
            for (RaffleInfo r : Raffles) {
                if (r.Id == id) {
                    return r;
                }
            }

        return null;
    }

    private static ArrayList<Runnable> notifiers;
    /**
     * Ignores a notifier already registered. When no update is in flight, it runs every registered
     * notifier at once, not only the new one, and this also restarts the ticker.
     */
    public static void addNotifier(Runnable notifier) {
        if (notifiers == null)
            notifiers = new ArrayList<>();
        if (!notifiers.contains(notifier)) {
            notifiers.add(notifier);
        }

        if (!isUpdating()) {
            notifyListeners();
        }
    }

    public static void removeNotifier(Runnable notifier) {
        if (notifiers == null)
            return;
        notifiers.remove(notifier);
    }

    private static void notifyListeners() {
        // Each notification pushes the next ticker run a full interval away.
        stopTicker();
        startTicker();
        if (notifiers == null) return;
        ArrayList<Runnable> notifiersCopy;
        // The loop runs over a copy, so a notifier can add or remove notifiers while it runs; an
        // exception from one is logged and the rest still run.
        synchronized (DataSource.class) {
            notifiersCopy = new ArrayList<>(notifiers);
        }
        for (Runnable r : notifiersCopy) {
            try {
                r.run();
            } catch (Exception e) {
                Log.e("DataSource", "Error in notifier", e);
            }
        }
    }

    private static boolean isUpdating() {
        return UpdatingRecurrentData;
    }

    /**
     * Highest MaxPrize over all cached raffles, active or not, or 0 when the list is empty or not
     * loaded.
     */
    public static int getMaxPossibleSort() {
        int ret = 0;

        if (Raffles != null) {
            for (RaffleInfo r : Raffles) {
                if (r.MaxPrize > ret)
                    ret = r.MaxPrize;
            }
        }

        return ret;
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo i);
    }

    public static QuotedHunch getQuotedHunch(String hunch, String prefix) {
        // For prefix "C", only the last three characters are matched, so "1234" is looked up as
        // "234"; shorter hunches are used whole.
        if (Objects.equals(prefix, "C") && hunch != null && hunch.length() >= 3) {
            hunch = hunch.substring(hunch.length() - 3);
        }
        if (QuotedHunches != null)
            for (QuotedHunch h : QuotedHunches) {
                if (Objects.equals(h.Hunch, hunch) && Objects.equals(h.Prefix, prefix)) {
                    return h;
                }
            }

        return null;
    }

    /**
     * Returns the first variation whose Prefix equals the given prefix, or null when none matches
     * or the list is not loaded.
     */
    public static BetVariation getBetVariant(String baseLabel, String prefix) {
        if (BetVariations == null)
            return null;

        for (BetVariation bv : BetVariations) {
            if (bv.Prefix.equals(prefix)) {
                return bv;
            }
        }

        return null;
    }

    public static void startTicker() {
        // Removing any pending run first keeps at most one ticker queued.
        stopTicker();
        handler.postDelayed(ticker, TICKER_INTERVAL);
    }

    public static void stopTicker() {
        handler.removeCallbacks(ticker);
    }
}
