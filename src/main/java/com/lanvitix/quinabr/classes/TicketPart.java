/*
 * Holds one hunch with its stake and prize multiplier, counts its numbers when constructed, and
 * renders it as plain text or HTML. toJsonArray and arrayFromJson convert lists of parts to and
 * from the keys hunch, ten_count, prize_value and amount.
 */
package com.lanvitix.quinabr.classes;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hunch of a slip: the chosen numbers as "07 - 23 - 45 ", the stake and the prize multiplier
 * (possible gain = Amount x PrizeValue).
 */
public class TicketPart implements Serializable {
    public String Hunch;
    public int TenCount;
    public float PrizeValue;
    public float Amount;

    public TicketPart(String hunch, float prizeValue, float amount) {
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
        TenCount = 0;
        // Counts the non-blank pieces between dashes: "07 - 23 - 45 " splits into "07 ", " 23 "
        // and " 45 ", so TenCount is 3; an empty hunch gives 0.
        for (String s : hunch.split("-")) {
            if (!s.trim().isEmpty()) TenCount++;
        }
    }

    public String toString(boolean html) {
        String count = TenCount + " dezenas - " + Globals.floatToCurrencyString(Amount);
        // The multiplier is left out of the text when it is zero or less.
        if (PrizeValue > 0)
            count += " x " + Globals.floatToCurrencyString(PrizeValue);
        if (html)
            return "<b>" + Hunch.trim() + "</b><br/>" + count;
        return Hunch.trim() + "\n" + count;
    }

    static JSONArray toJsonArray(ArrayList<TicketPart> parts) throws JSONException {
        JSONArray arr = new JSONArray();
        for (TicketPart p : parts) {
            JSONObject o = new JSONObject();
            o.put("hunch", p.Hunch.trim());
            o.put("ten_count", p.TenCount);
            o.put("prize_value", p.PrizeValue);
            o.put("amount", p.Amount);
            arr.put(o);
        }
        return arr;
    }

    /** Items may be objects or strings holding one. */
    static ArrayList<TicketPart> arrayFromJson(JSONArray arr) throws JSONException {
        ArrayList<TicketPart> ret = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            Object item = arr.get(i);
            JSONObject o = item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString());
            // ten_count is not read back, because the constructor recounts it from the hunch; a
            // missing prize_value becomes 0, while a missing amount or hunch throws.
            ret.add(new TicketPart(o.getString("hunch"), (float) o.optDouble("prize_value", 0), (float) o.getDouble("amount")));
        }
        return ret;
    }
}
