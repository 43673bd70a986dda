/*
 * Parses one day of a picker's collections from JSON. fromJson reads the optional date, parses
 * each entry of the optional "items" array into a PickInfo and adds its Value to one of the two
 * totals.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/** The collections a picker made on one day (the till tape), with the received and paid totals. */
public class PickerPicksInfo {
    public Calendar Date;
    public ArrayList<PickInfo> Picks = new ArrayList<>();
    public float TotalReceived, TotalPaid;

    public static PickerPicksInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PickerPicksInfo p = new PickerPicksInfo();
        if (o.has("date"))
            p.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        JSONArray arr = o.optJSONArray("items");
        if (arr != null)
            for (int i = 0; i < arr.length(); i++) {
                PickInfo pi = PickInfo.fromJson(arr.getString(i));
                p.Picks.add(pi);
                // Any Type other than 0, not only 1, counts as paid. For example, items of Type 0
                // worth 50 and Type 1 worth 20 give TotalReceived 50 and TotalPaid 20.
                if (pi.Type == 0)
                    p.TotalReceived += pi.Value;
                else
                    p.TotalPaid += pi.Value;
            }
        return p;
    }
}
