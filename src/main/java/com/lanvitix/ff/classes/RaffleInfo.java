/*
 * Built from server JSON, with defaults for the optional keys.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Futebol Fácil draw: when it runs, its group, the highest prize position it draws and, once
 * drawn, its result.
 */
public class RaffleInfo {
    public int Id;
    public String Name;
    public Calendar Date;
    public String GroupName;
    public boolean IsInstant;
    public boolean Active = true;
    /**
     * Default used when the JSON has no "max_prize" key (see fromJson).
     */
    public int MaxPrize = 5;
    public String Result;

    public static ArrayList<RaffleInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<RaffleInfo> result = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        // Each element is read as text and parsed separately; one bad element throws for the whole
        // list.
        for (int i = 0; i < array.length(); i++) result.add(fromJson(array.getString(i)));
        return result;
    }

    static RaffleInfo fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        RaffleInfo r = new RaffleInfo();
        r.Id = json.getInt("id");
        r.Name = json.getString("name");
        // Date stays null when the key is absent.
        if (json.has("date")) r.Date = Globals.mysqlDateToCalendar(json.getString("date"));
        r.GroupName = json.optString("group_name", "");
        // A missing key reads as 0, so the raffle is not instant.
        r.IsInstant = json.optInt("is_instant") == 1;
        // Defaults to 1, so a raffle without the key counts as active.
        r.Active = json.optInt("active", 1) == 1;
        r.MaxPrize = json.optInt("max_prize", r.MaxPrize);
        // Null until the server sends a result.
        r.Result = json.optString("result", null);
        return r;
    }

    /**
     * Same "date - name" text that MyRaffleToggleButton2 shows, with the date part dropped when
     * Date is null.
     */
    public String getFormatted() {
        return (Date == null ? "" : Globals.dateToString(Date) + " - ") + Name;
    }
}
