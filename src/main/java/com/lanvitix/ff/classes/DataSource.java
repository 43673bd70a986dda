/*
 * Holds the app's reference data in static fields: bet types, variations, quoted hunches and
 * raffles. It refreshes them from the server through NetServices and then runs the registered
 * listeners. init must be called first, because each fetch obtains NetServices with the stored
 * context. update fetches bet data and updateRaffles fetches raffles. Both callbacks clear their
 * flag and call notifyListeners whether the request succeeded or not. User info is refreshed
 * separately and sent to its own listener list.
 */
package com.lanvitix.ff.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.lanvitix.ff.NetServices;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.QuotedHunch;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.util.Objects;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {
    public static ArrayList<BetInfo>BetTypes;
    public static ArrayList<BetVariation>BetVariations;
    public static ArrayList<QuotedHunch>QuotedHunches;
    public static ArrayList<RaffleInfo>Raffles;
    /**
     * Set while a recurrent-data fetch is running, so that update does not start a second one.
     */
    public static boolean UpdatingRecurrentData =false;
    public static boolean UpdatingRaffles =false;
    public static boolean FreeRun=false;

    private static Context context;
    private static final long TICKER_INTERVAL = 30000; // milliseconds
    private static final Handler handler = new Handler();
    private static Request userInfoUpdateRequest;
    public static void init(Context context){
        DataSource.context =context;
    }
    /**
     * Writes the same static context as init, so the last instance created replaces it for all
     * callers.
     */
    public DataSource(Context context) {
        this.context = context;
    }

/**
 * The synchronized check and the flag allow at most one recurrent fetch at a time. The flag is
 * cleared only in the fetch callback.
 */
public static synchronized void update(){
    if(isUpdating()) return;
    Log.d("DataSource","Update");

    UpdatingRecurrentData =true;
    //update recurrent data with one call
    new Handler().post(DataSource::updateRecurrentData);

}
    /**
     * Each list is replaced only when the response contains it. A failed request or a parse error
     * keeps the previous data.
     */
    private static void updateRecurrentData() {
        NetServices.getInstance ( context ).get ( "?f=updateRecurrentData", null, r -> {
            if(r.Success){

                String response=(String)r.ResponseData;
                try {
                    UpdateClasses updateClasses= UpdateClasses.fromJson(response);
                    if (updateClasses.BetVariations!=null)
                        BetVariations =updateClasses.BetVariations;
                    if(updateClasses.BetTypes!=null)
                        BetTypes =updateClasses.BetTypes;
                    if (updateClasses.QuotedHunches!=null)
                        QuotedHunches =updateClasses.QuotedHunches;


                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
            UpdatingRecurrentData =false;
            notifyListeners();
        } );
    }

    public static void updateRaffles(){
        NetServices.getInstance ( context ).get ( "?f=getRaffles", null, r -> {
            if(r.Success){

                String response=(String)r.ResponseData;
                try {
                    updateRafflesList(RaffleInfo.arrayFromJson(response)) ;
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
            UpdatingRaffles =false;
            notifyListeners();
        } );
    }

    /**
     * Example: old ids [1,2,3] and new ids [2,3,4,5]. Id 1 is removed, and the scan stops at 2
     * because 2 still exists. New ids are scanned from the end: 5 and 4 are missing, and 3 stops
     * the scan. They are appended in that order, giving [2,3,5,4]. On the first load the new list
     * object itself becomes Raffles.
     */
    private static void updateRafflesList(ArrayList<RaffleInfo> newRaffles) {
        //drop leading raffles missing from the new list and append trailing new ones,
        //keeping the existing raffle objects in place
        if(Raffles==null)Raffles=newRaffles;

        else {
            ArrayList<RaffleInfo>removedRaffles=new ArrayList<>();
            for (RaffleInfo raffleInfo:Raffles){
                if(raffleExists(raffleInfo,newRaffles))break;
                else removedRaffles.add(raffleInfo);
            }
        ArrayList<RaffleInfo> addedRaffles=new ArrayList<>();
            for (int i=newRaffles.size()-1;i>=0;i--){
                RaffleInfo raffleInfo=newRaffles.get(i);
                if(!raffleExists(raffleInfo,Raffles))addedRaffles.add(raffleInfo);
                else break;
            }

        Raffles.removeAll(removedRaffles);
        Raffles.addAll(addedRaffles);
        }
    }

    /**
     * Raffles are matched by Id only.
     */
    private static boolean raffleExists(RaffleInfo newRaffle,ArrayList<RaffleInfo>list) {
        for(RaffleInfo raffle: list) {
            if (raffle.Id==newRaffle.Id){
                return true;
            }
        }
        return false;
    }

    /**
     * The request is kept so that cancelUserUpdate can cancel it. If the response does not parse,
     * listeners receive null.
     */
    private static void updateUserInfo(){
        userInfoUpdateRequest =Globals.netServices.tickUser(r -> {
            if (r.Success){

                    if (r.ResponseData instanceof String) {
                        String response = (String) r.ResponseData;
                        UserInfo info=null;
                        try {
                            info = UserInfo.fromJson(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyUserInfoListeners(info);
                    }

            }
        });
    }
    public static void cancelUserUpdate(){
        // Does nothing if updateUserInfo has not created a request.
        if (userInfoUpdateRequest != null) userInfoUpdateRequest.cancel();
    }

    public static ArrayList<BetInfo>getActiveBetTypes(){
        ArrayList<BetInfo>result=new ArrayList<>();
        if(BetTypes!=null)
        for(BetInfo betInfo:BetTypes){
            if(betInfo.Active) result.add(betInfo);
        }
        return result;
    }

    public static ArrayList<RaffleInfo> getActiveRaffles() {
        ArrayList<RaffleInfo>result=new ArrayList<>();
        if(Raffles!=null)
            for(RaffleInfo raffleInfo:Raffles){
                if(raffleInfo.Active) result.add(raffleInfo);
            }
        return result;
    }
    /**
     * Unlike getBetInfoByPrefix, this calls equals on each stored Prefix, so a null prefix in the
     * list would throw.
     */
    static BetInfo getBetTypeByPrefix(String prefix) {
        if(BetTypes!=null)
        for(BetInfo betInfo:BetTypes){
            if(betInfo.Prefix.equals(prefix))return betInfo;
        }
        return null;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        if(Raffles!=null)
            for(RaffleInfo raffleInfo:Raffles){
                if(raffleInfo.Id==id) return raffleInfo;
            }
        return null;
    }


    private static ArrayList<Runnable>notifiers;

    /**
     * Listeners are matched by equals, so the same Runnable instance must be passed to
     * removeNotifier.
     */
    public static void addNotifier(Runnable newNotifier) {
        if(notifiers==null)notifiers=new ArrayList<>();
        if(!notifiers.contains(newNotifier))
        notifiers.add(newNotifier);
   }
    public static void removeNotifier(Runnable newNotifier) {
        if(notifiers==null)return;
        notifiers.remove(newNotifier);

    }
    private static ArrayList<DataSourceUserInfoInterface> userInfoNotifiers;
    public interface DataSourceUserInfoInterface
    {
        void onUpdated(UserInfo userInfo);
    }

    /**
     * If the copy itself fails with ConcurrentModificationException, the whole notification is
     * retried after 100 ms.
     */
    private static void notifyListeners(){

        if(notifiers!=null){
            try{
            // A listener that throws does not stop the others. The loop walks a copy, so a
            // listener that adds or removes listeners does not disturb it.
            for (Runnable r: new ArrayList<>(notifiers)){
                try {
                        r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }}
            catch (ConcurrentModificationException e){
                    new Handler().postDelayed(DataSource::notifyListeners,100);
                }
        }

    }
    public static void addUserInfoNotifier(DataSourceUserInfoInterface listener){
        if(userInfoNotifiers==null)userInfoNotifiers=new ArrayList<>();
        if(!userInfoNotifiers.contains(listener))userInfoNotifiers.add(listener);
    }
    public static void removeUserInfoNotifier(DataSourceUserInfoInterface listener){
        if (userInfoNotifiers==null) return;
        userInfoNotifiers.remove(listener);
    }
    /**
     * Each listener's exception is logged, and the loop goes on to the next listener.
     */
    private static void notifyUserInfoListeners(UserInfo info){
        if(userInfoNotifiers!=null)
        for(DataSourceUserInfoInterface listener:userInfoNotifiers){
            try {
                listener.onUpdated(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isUpdating(){
        return  UpdatingRecurrentData;
    }

    /**
     * Uses Objects.equals, so a null prefix matches a bet type whose Prefix is null.
     */
    public static BetInfo getBetInfoByPrefix(String prefix){
        if(BetTypes!=null)
            for(BetInfo betInfo: BetTypes){
                if(Objects.equals(betInfo.Prefix, prefix))return betInfo;
            }
            return null;
    }

    /**
     * Returns the largest MaxPrize over all raffles, including inactive ones, or 0 when none are
     * loaded.
     */
    public static int getMaxPossibleSort() {
        int result=0;
        if(Raffles!=null)
        for(RaffleInfo raffleInfo:Raffles) {
            if (raffleInfo.MaxPrize>result)result=raffleInfo.MaxPrize;
        }
        return result;
    }

    /**
     * Both the hunch and the type must match. For type "C", "12345" is looked up as "345". Hunches
     * shorter than 3 digits are compared unchanged.
     */
    public static QuotedHunch getQuotedHunch(String hunch, String type) {
        //for type "C" only the last 3 digits of the hunch are compared
        if(Objects.equals(type, "C")){
            if(hunch!=null&&hunch.length()>=3){
            hunch=hunch.substring(hunch.length()-3);
            }
        }
         if(QuotedHunches!=null)
        for(QuotedHunch quotedHunch:QuotedHunches){
            if(Objects.equals(quotedHunch.Hunch, hunch)&&Objects.equals(quotedHunch.Prefix, type)){
                return quotedHunch;
            }
        }
        return null;
    }

    /**
     * The variation is matched against each BetVariation's Prefix, and the first match is
     * returned.
     */
    public static BetVariation getBetVariant(String prefix, String variation) {
        if(BetVariations!=null)
            for(BetVariation betVariation:BetVariations){

                    if(Objects.equals(betVariation.Prefix, variation))return betVariation;

            }
        return null;
    }


}
