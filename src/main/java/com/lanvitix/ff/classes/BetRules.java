package com.lanvitix.ff.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input and prize rules of one bet type, read from the "rules" object of a bet type.
 */
public class BetRules {
    public int GroupSize, MinGroupSize, MaxGroupSize, MinGroups, MaxGroups;
    public int MinBetStrings = 1, MaxBetStrings = 1, Amounts = 1, MinPrizes = 1;
    public boolean IsFree, IsGroupBet, InHunchRepeatingAllowed = true;
    public ArrayList<Integer> FixedPrizes = new ArrayList<>();
    public ArrayList<Integer> PossiblePrizes = new ArrayList<>();

    public BetRules() {
    }

    public static BetRules fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        BetRules r = new BetRules();
        r.GroupSize = json.getInt("group_size");
        r.MinGroupSize = json.optInt("min_group_size", r.GroupSize);
        r.MaxGroupSize = json.optInt("max_group_size", r.GroupSize);
        r.MinGroups = json.optInt("min_groups", 1);
        r.MaxGroups = json.optInt("max_groups", 1);
        r.MinBetStrings = json.optInt("min_bet_strings", 1);
        r.MaxBetStrings = json.optInt("max_bet_strings", 1);
        r.Amounts = json.optInt("amounts", 1);
        r.MinPrizes = json.optInt("min_prizes", 1);
        r.IsFree = json.optInt("is_free") == 1;
        r.IsGroupBet = json.optInt("is_group_bet") == 1;
        r.FixedPrizes = intList(json.optJSONArray("fixed_prizes"));
        r.PossiblePrizes = intList(json.optJSONArray("possible_prizes"));
        return r;
    }

    private static ArrayList<Integer> intList(JSONArray array) throws JSONException {
        ArrayList<Integer> result = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) result.add(array.getInt(i));
        return result;
    }
}
