/*
 * Parses one JSON object into four independent lists, each from a key whose value is read as a
 * string and passed to the matching element type's arrayFromJson. A missing key leaves its field
 * null, so readers must null-check each list.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The reply of updateRecurrentData: bet variations, bet types, quoted hunches and draws; a missing key stays null. */
public class UpdateClasses {
    public ArrayList<BetVariation> BetVariations;
    public ArrayList<BetInfo> BetTypes;
    public ArrayList<QuotedHunch> QuotedHunches;
    public ArrayList<RaffleInfo> Raffles;

    /**
     * Throws JSONException when json is not an object or a nested array parse fails.
     */
    public static UpdateClasses fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        UpdateClasses u = new UpdateClasses();
        if (o.has("bet_variations"))
            u.BetVariations = BetVariation.arrayFromJson(o.getString("bet_variations"));
        if (o.has("bet_types"))
            u.BetTypes = BetInfo.arrayFromJson(o.getString("bet_types"));
        if (o.has("quoted_hunches"))
            u.QuotedHunches = QuotedHunch.arrayFromJson(o.getString("quoted_hunches"));
        if (o.has("raffles"))
            u.Raffles = RaffleInfo.arrayFromJson(o.getString("raffles"));
        return u;
    }
}
