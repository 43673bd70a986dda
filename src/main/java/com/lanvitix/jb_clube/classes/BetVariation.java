package com.lanvitix.jb_clube.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Another base prize (Value) for a bet type (Prefix), used when it is played on prizes 1 to 5. */
public class BetVariation {
    public String Prefix;
    public float Value;

    static ArrayList<BetVariation> arrayFromJson(String json) throws JSONException {
        ArrayList<BetVariation> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            // Each element is read as text and parsed again, so it may be a nested object or a
            // string holding one.
            JSONObject o = new JSONObject(arr.getString(i));
            BetVariation b = new BetVariation();
            // prefix and value are required. A single bad element throws and loses the whole list.
            b.Prefix = o.getString("prefix");
            b.Value = (float) o.getDouble("value");
            ret.add(b);
        }
        return ret;
    }
}
