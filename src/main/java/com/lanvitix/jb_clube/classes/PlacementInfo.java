/*
 * Converts placements between JSON and objects. fromJson reads an array of {id, name, extended}
 * entries into a list. toJson writes one placement back under the same three keys, so its output
 * can serve as one entry of what fromJson reads.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A named set of prizes a bet can be placed on; Extended is the prize string, e.g. "1e2e3e4e5". */
public class PlacementInfo implements Serializable {
    public int Id;
    public String Name;
    public String Extended;

    public static ArrayList<PlacementInfo> fromJson(String json) throws JSONException {
        ArrayList<PlacementInfo> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        // id, name and extended are all required. getInt and getString throw JSONException when
        // one is missing, so a single bad entry fails the whole list.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = new JSONObject(arr.getString(i));
            PlacementInfo p = new PlacementInfo();
            p.Id = o.getInt("id");
            p.Name = o.getString("name");
            p.Extended = o.getString("extended");
            ret.add(p);
        }
        return ret;
    }

    public String toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", Id);
        o.put("name", Name);
        o.put("extended", Extended);
        return o.toString();
    }
}
