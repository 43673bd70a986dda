/*
 * Parses a JSON array of rifa prize rows, each element read as text and parsed as its own object.
 */
package com.lanvitix.rifa.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public int Id;
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<PrizeInfo> result = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = new JSONObject(array.getString(i));
            PrizeInfo p = new PrizeInfo();
            p.Id = json.optInt("id");
            // quantity is required here and throws when absent. id defaults to 0.
            p.Quantity = json.getInt("quantity");
            // A missing prize also throws, discarding the whole list.
            p.Prize = (float) json.getDouble("prize");
            result.add(p);
        }
        return result;
    }
}
