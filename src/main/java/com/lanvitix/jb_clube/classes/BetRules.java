/*
 * Limits of one bet type, filled by fromJson from a single JSON object. group_size is required,
 * and the group-size bounds default to it. The other numbers fall back to the same values the
 * fields start with. Both prize lists are rebuilt by intList, which turns a missing array into an
 * empty list.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bet string of a bet type may hold: group sizes and counts, bet strings per part, how many
 * amounts are typed (1-3), which prizes (draw positions) can or must be played.
 */
public class BetRules {
    public int GroupSize;
    public Integer MinGroupSize = 0;
    public Integer MaxGroupSize = 0;
    public Integer MinGroups = 1;
    public Integer MaxGroups = 1;
    public int MinBetStrings = 1;
    public int MaxBetStrings = 1;
    public int Amounts = 1;
    public int MinPrizes = 1;
    public boolean IsFree = false;
    public boolean IsGroupBet = false;
    /**
     * fromJson never reads this flag, so it keeps its default of true on every parsed rule.
     */
    public boolean InHunchRepeatingAllowed = true;
    public ArrayList<Integer> FixedPrizes = new ArrayList<>();
    public List<Integer> PossiblePrizes = new ArrayList<>();

    public static BetRules fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        BetRules r = new BetRules();
        // getInt throws JSONException when group_size is missing, and the whole parse fails.
        r.GroupSize = o.getInt("group_size");
        // Example: group_size 2 with no min or max keys gives min 2 and max 2, a fixed group size.
        r.MinGroupSize = o.optInt("min_group_size", r.GroupSize);
        r.MaxGroupSize = o.optInt("max_group_size", r.GroupSize);
        r.MinGroups = o.optInt("min_groups", 1);
        r.MaxGroups = o.optInt("max_groups", 1);
        r.MinBetStrings = o.optInt("min_bet_strings", 1);
        r.MaxBetStrings = o.optInt("max_bet_strings", 1);
        r.Amounts = o.optInt("amounts", 1);
        r.MinPrizes = o.optInt("min_prizes", 1);
        // Only the value 1 sets the flag. A missing key reads as 0, so false.
        r.IsFree = o.optInt("is_free") == 1;
        r.IsGroupBet = o.optInt("is_group_bet") == 1;
        r.FixedPrizes = intList(o.optJSONArray("fixed_prizes"));
        r.PossiblePrizes = intList(o.optJSONArray("possible_prizes"));
        return r;
    }

    /**
     * Throws only when an element cannot be read as an int. A null array gives an empty list.
     */
    private static ArrayList<Integer> intList(JSONArray a) throws JSONException {
        ArrayList<Integer> ret = new ArrayList<>();
        if (a != null)
            for (int i = 0; i < a.length(); i++)
                ret.add(a.getInt(i));
        return ret;
    }
}
