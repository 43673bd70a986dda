/*
 * Parses the prize table, a JSON array whose items are objects or strings holding one, into
 * PrizeInfo entries in array order. quantity defaults to 0, while a missing prize throws
 * JSONException.
 */
package com.lanvitix.lotinha.classes;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prize paid per unit of stake for a hunch of Quantity numbers.
 */
public class PrizeInfo implements Serializable {
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<PrizeInfo> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            Object item = arr.get(i);
            JSONObject o = item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString());
            PrizeInfo p = new PrizeInfo();
            p.Quantity = o.optInt("quantity");
            p.Prize = (float) o.getDouble("prize");
            ret.add(p);
        }
        return ret;
    }
}
