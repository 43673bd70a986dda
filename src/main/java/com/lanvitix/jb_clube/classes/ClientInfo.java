/*
 * Parses a JSON array of clients. Each element is read back as text and parsed as its own object,
 * so an element may be a nested object or a string holding JSON. Only id is required.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/** An online client of the agent (getClients). Status: 1 active, 0 blocked. */
public class ClientInfo {
    public int Id;
    public String Name;
    public String Phone;
    public String Username;
    public Calendar Since;
    public int Status;
    /**
     * Credits can only be read from outside; it is set only by arrayFromJson.
     */
    private float Credits;

    public float getCredits() {
        return Credits;
    }

    public String getStatusString() {
        return Status == 1 ? "ATIVO" : "BLOQUEADO";
    }

    public static ArrayList<ClientInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<ClientInfo> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = new JSONObject(arr.getString(i));
            ClientInfo c = new ClientInfo();
            // A missing id makes getInt throw, and the whole list fails, not just this client.
            c.Id = o.getInt("id");
            c.Name = o.optString("name", "");
            c.Phone = o.optString("phone", "");
            c.Username = o.optString("username", "");
            if (o.has("since"))
                c.Since = Globals.mysqlDateToCalendar(o.getString("since"));
            c.Credits = (float) o.optDouble("credits", 0);
            // A missing status counts as active. Any value other than 1 shows "BLOQUEADO" in
            // getStatusString.
            c.Status = o.optInt("status", 1);
            ret.add(c);
        }
        return ret;
    }
}
