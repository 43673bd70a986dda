/*
 * Parses quoted hunches from a JSON array. Every entry needs hunch, prefix and value, or the whole
 * parse throws.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A hunch (e.g. milhar "2580") whose prize is quoted at Value percent of the bet type's prize. */
public class QuotedHunch {
    public String Hunch;
    public String Prefix;
    public float Value;

    /**
     * Package-private, so only code in this package builds these lists. Value is a percent, as
     * calcPrize in TicketPartInfo applies it through Value/100; for example, 50 halves the base
     * prize.
     */
    static ArrayList<QuotedHunch> arrayFromJson(String json) throws JSONException {
        ArrayList<QuotedHunch> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = new JSONObject(arr.getString(i));
            QuotedHunch q = new QuotedHunch();
            q.Hunch = o.getString("hunch");
            q.Prefix = o.getString("prefix");
            q.Value = (float) o.getDouble("value");
            ret.add(q);
        }
        return ret;
    }
}
