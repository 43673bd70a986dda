package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

/** One page of a list: TotalItems in all, and this page's items as JSON array text (ItemsRaw). */
public class MultiItemsReturn {
    public int TotalItems;
    public String ItemsRaw = "[]";

    public static MultiItemsReturn fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        MultiItemsReturn m = new MultiItemsReturn();
        // total_items is required. A missing items key leaves "[]", so the text always parses as
        // an array.
        m.TotalItems = o.getInt("total_items");
        if (o.has("items"))
            m.ItemsRaw = o.getString("items");
        return m;
    }
}
