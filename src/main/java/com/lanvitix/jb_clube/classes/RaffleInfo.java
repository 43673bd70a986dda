/*
 * Parses JB draws from JSON, one at a time or as an array. arrayFromJson delegates each entry to
 * fromJson, which fills defaults for the optional fields.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/** One JB draw; Result holds the drawn numbers ("4821-0937-...") once the draw has run. */
public class RaffleInfo implements Serializable {
    public int Id;
    public String Name;
    public Calendar Date;
    public String GroupName;
    public boolean IsInstant;
    public int MaxPrize;
    public boolean Active = true;
    public String Result;

    /** Array entries may be objects or JSON strings of objects. */
    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++)
            ret.add(fromJson(arr.getString(i)));
        return ret;
    }

    public static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        RaffleInfo r = new RaffleInfo();
        // id and name are required and throw when missing. The other fields fall back: no
        // group_name gives "", IsInstant is true only for exactly 1, MaxPrize defaults to 5 and
        // Active to true.
        r.Id = o.getInt("id");
        r.Name = o.getString("name");
        if (o.has("date"))
            r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        r.GroupName = o.optString("group_name", "");
        r.IsInstant = o.optInt("is_instant") == 1;
        r.MaxPrize = o.optInt("max_prize", 5);
        r.Active = o.optInt("active", 1) == 1;
        // A JSON null result is skipped, so Result stays null, which ResultsInfo treats as no
        // result yet.
        if (o.has("result") && !o.isNull("result"))
            r.Result = o.getString("result");
        return r;
    }
}
