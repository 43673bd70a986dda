/*
 * Parses the history array element by element, each element parsed again from its text. value is
 * required; description falls back to empty text and balance to 0.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/** One line of the financial history (getFinHistory): a dated movement and the balance after it. */
public class FinHistoryItem {
    public Calendar Date;
    public String Description;
    public float Value;
    public float Balance;

    public static ArrayList<FinHistoryItem> arrayFromJson(String json) throws JSONException {
        ArrayList<FinHistoryItem> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = new JSONObject(arr.getString(i));
            FinHistoryItem f = new FinHistoryItem();
            // Date stays null when the key is absent.
            if (o.has("date"))
                f.Date = Globals.mysqlDateToCalendar(o.getString("date"));
            f.Description = o.optString("description", "");
            // A missing value makes getDouble throw, failing the whole list.
            f.Value = (float) o.getDouble("value");
            f.Balance = (float) o.optDouble("balance", 0);
            ret.add(f);
        }
        return ret;
    }
}
