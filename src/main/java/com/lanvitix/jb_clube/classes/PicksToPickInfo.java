/*
 * Parses the agents still owing a picker. Each "items" entry becomes an Item, with 0 or "" for
 * missing fields. Total is the server's "total" when one is sent, otherwise the sum of the item
 * debts.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The agents a picker still has to collect from, each with its debt, and their Total. */
public class PicksToPickInfo {
    public static class Item {
        public int UserId;
        public String Username;
        public String Name;
        public float Debt;
    }

    public ArrayList<Item> Items = new ArrayList<>();
    public float Total;

    public static PicksToPickInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PicksToPickInfo p = new PicksToPickInfo();
        JSONArray arr = o.optJSONArray("items");
        if (arr != null)
            for (int i = 0; i < arr.length(); i++) {
                JSONObject io = arr.getJSONObject(i);
                Item it = new Item();
                it.UserId = io.optInt("user_id");
                it.Username = io.optString("username", "");
                it.Name = io.optString("name", "");
                it.Debt = (float) io.optDouble("debt", 0);
                p.Items.add(it);
                p.Total += it.Debt;
            }
        // optDouble falls back to the running sum, so a missing "total" keeps, for example, 30 +
        // 12.5 = 42.5. A present "total" replaces the sum even when the two differ.
        p.Total = (float) o.optDouble("total", p.Total);
        return p;
    }
}
