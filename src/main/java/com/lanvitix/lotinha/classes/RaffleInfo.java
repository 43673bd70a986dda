/*
 * Holds one draw's id, name, group, date and result, gives the label shown on raffle toggles, and
 * converts draws to and from JSON. arrayFromJson feeds Betslip.fromJson when a ticket carries full
 * raffle objects.
 */
package com.lanvitix.lotinha.classes;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A draw: Result holds the drawn numbers once the draw has run.
 */
public class RaffleInfo implements Serializable {
    public int Id;
    public String Name = "";
    public String GroupName = "";
    public Calendar Date;
    public String Result = "";

    public String getFormatted() {
        // Without a date the label is the name alone; otherwise it is the name, a dash, then the
        // date and time in the dd/MM/yyyy HH:mm pattern.
        if (Date == null) return Name;
        return Name + " - " + Globals.dateToString(Date, "dd/MM/yyyy HH:mm");
    }

    static RaffleInfo fromJson(JSONObject o) throws JSONException {
        RaffleInfo r = new RaffleInfo();
        // The id comes from id, or from raffle_id when id is absent. A record with neither throws
        // JSONException, while an unparsable date only becomes null.
        r.Id = o.has("id") ? o.getInt("id") : o.getInt("raffle_id");
        r.Name = o.optString("name", "");
        r.GroupName = o.optString("group_name", "");
        r.Result = o.optString("result", "");
        if (o.has("date")) {
            try {
                r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
            } catch (Exception e) {
                r.Date = null;
            }
        }
        return r;
    }

    /**
     * Writes id, name, group and date, but not Result.
     */
    JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", Id);
        o.put("name", Name);
        o.put("group_name", GroupName);
        if (Date != null) o.put("date", Globals.toMysqlDate(Date));
        return o;
    }

    /** Items may be objects or strings holding one. */
    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            Object item = arr.get(i);
            ret.add(fromJson(item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString())));
        }
        return ret;
    }
}
