/*
 * Each list present in the reply is parsed on its own. Bet types go through BetInfo.arrayFromJson,
 * while variations and quoted hunches are read here field by field.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of "?f=updateRecurrentData": the lists the server sends; a list it leaves out stays null.
 */
public class UpdateClasses {
    public ArrayList<BetVariation> BetVariations;
    public ArrayList<BetInfo> BetTypes;
    public ArrayList<QuotedHunch> QuotedHunches;

    public static UpdateClasses fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        UpdateClasses r = new UpdateClasses();
        // The value is read as text and parsed again by BetInfo.arrayFromJson.
        if (json.has("bet_types")) r.BetTypes = BetInfo.arrayFromJson(json.getString("bet_types"));
        if (json.has("bet_variations")) {
            r.BetVariations = new ArrayList<>();
            // Each element must be an object with "prefix" and "value"; a missing key throws, and
            // the whole reply is lost.
            JSONArray a = json.getJSONArray("bet_variations");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                BetVariation v = new BetVariation();
                v.Prefix = o.getString("prefix");
                // The double is narrowed to float, as in BetInfo.Prize.
                v.Value = (float) o.getDouble("value");
                r.BetVariations.add(v);
            }
        }
        if (json.has("quoted_hunches")) {
            r.QuotedHunches = new ArrayList<>();
            JSONArray a = json.getJSONArray("quoted_hunches");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                QuotedHunch q = new QuotedHunch();
                // Each hunch needs "hunch", "prefix" and "value"; any of them missing throws like
                // above.
                q.Hunch = o.getString("hunch");
                q.Prefix = o.getString("prefix");
                q.Value = (float) o.getDouble("value");
                r.QuotedHunches.add(q);
            }
        }
        return r;
    }
}
