package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * A collection (recolha) made by a picker: Type 0 = received from the agent, 1 = paid to it.
 * AgentName is the agent's "username", NewDebt its "debt" after it; the caller sets Picker.
 */
public class PickInfo {
    public int Id;
    public UserInfo Picker;
    public String AgentName;
    public Calendar Date;
    public float Value;
    public int Type;
    public float NewDebt;

    public static PickInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PickInfo p = new PickInfo();
        p.Id = o.optInt("id");
        p.AgentName = o.optString("username", "");
        if (o.has("date"))
            p.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        // "value" is required and throws when absent; the other fields fall back to 0, empty text
        // or a null Date.
        p.Value = (float) o.getDouble("value");
        p.Type = o.optInt("type");
        p.NewDebt = (float) o.optDouble("debt", 0);
        return p;
    }
}
