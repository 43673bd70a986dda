package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/** A collection (recolha) made by a picker: Type 0 = received from the agent, 1 = paid to it. */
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
        if (o.has("picker"))
            p.Picker = UserInfo.fromJson(o.getString("picker"));
        p.AgentName = o.optString("agent_name", "");
        if (o.has("date"))
            p.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        p.Value = (float) o.getDouble("value");
        p.Type = o.optInt("type");
        p.NewDebt = (float) o.optDouble("new_debt", 0);
        return p;
    }
}
