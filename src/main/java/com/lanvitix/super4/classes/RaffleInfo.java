/*
 * Builds raffle entries from a JSON array and formats each one for display as an optional date
 * followed by its name.
 */
package com.lanvitix.super4.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public String Name;
    public Calendar Date;
    public String GroupName;

    public static ArrayList<RaffleInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<RaffleInfo> result = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            // Each element is read as a string and then parsed again, so it must be an object. id
            // and name are required and throw if they are missing.
            JSONObject json = new JSONObject(array.getString(i));
            RaffleInfo r = new RaffleInfo();
            r.Id = json.getInt("id");
            r.Name = json.getString("name");
            if (json.has("date")) r.Date = Globals.mysqlDateToCalendar(json.getString("date"));
            r.GroupName = json.optString("group_name", "");
            result.add(r);
        }
        return result;
    }

    public String getFormatted() {
        // With no date the result is just Name; otherwise it is dateToString's text, then " - ",
        // then Name.
        return (Date == null ? "" : Globals.dateToString(Date) + " - ") + Name;
    }
}
