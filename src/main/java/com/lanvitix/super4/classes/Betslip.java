/*
 * Holds a Super4 ticket as four per-game slips, plus shared raffles, player details and amounts,
 * and converts it to and from the server's JSON. The sale screen fills the shared instance from
 * getCurrent. toJson nests each game's own JSON inside one object, and fromJson rebuilds the four
 * slips with each game's own parser. Raffles travel as a dash-joined id list and are resolved
 * again through DataSource when a reply has no full "raffles" array.
 */
package com.lanvitix.super4.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Super4 ticket: one stake played in four games at once, each held in that game's own betslip
 * (Bola5 = quininha, Bola6 = seninha, Keno20, Lot = lotinha), for the chosen Super4 raffles.
 */
public class Betslip {
    private static Betslip current;

    public int Id;
    public int UserId;
    public Calendar mDate;
    public String Code;
    public String AgentName;
    public int PrintVia = 1;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public float Amount;
    public float Return;
    public int Status;
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public com.lanvitix.quininha.classes.Betslip Bola5Betslip = new com.lanvitix.quininha.classes.Betslip();
    public com.lanvitix.seninha.classes.Betslip Bola6Betslip = new com.lanvitix.seninha.classes.Betslip();
    public com.lanvitix.keno20.classes.Betslip Keno20Betslip = new com.lanvitix.keno20.classes.Betslip();
    public com.lanvitix.lotinha.classes.Betslip LotBetslip = new com.lanvitix.lotinha.classes.Betslip();

    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();
            // UserId is set once, at creation, and only when a user is logged in; otherwise it
            // stays 0.
            if (Globals.userInfo != null) current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    /** Value of the ticket for one raffle: the stakes of the four games' hunches. */
    public float getTotalValue() {
        // A plain sum with no rounding to cents; four hunches of 2.00 give 8.00.
        float total = 0;
        for (com.lanvitix.quininha.classes.TicketPart t : Bola5Betslip.Hunches) total += t.Amount;
        for (com.lanvitix.seninha.classes.TicketPart t : Bola6Betslip.Hunches) total += t.Amount;
        for (com.lanvitix.keno20.classes.TicketPart t : Keno20Betslip.Hunches) total += t.Amount;
        for (com.lanvitix.lotinha.classes.TicketPart t : LotBetslip.Hunches) total += t.Amount;
        return total;
    }

    /** True when each of the four games holds a hunch. */
    public boolean isComplete() {
        return !Bola5Betslip.Hunches.isEmpty() && !Bola6Betslip.Hunches.isEmpty()
                && !Keno20Betslip.Hunches.isEmpty() && !LotBetslip.Hunches.isEmpty();
    }

    public void clear() {
        // Id goes back to 0 and UserId is kept; Status, Return, Code, AgentName and mDate are not
        // reset.
        Id = 0;
        Amount = 0;
        PlayerName = "";
        PlayerPhone = "";
        Raffles.clear();
        Bola5Betslip.clear();
        Bola6Betslip.clear();
        Keno20Betslip.clear();
        LotBetslip.clear();
    }

    public void setToRepeat(Betslip b) {
        clear();
        // Each game copies its own hunches and stake; Raffles stay empty after clear and must be
        // chosen again.
        Bola5Betslip.setToRepeat(b.Bola5Betslip);
        Bola6Betslip.setToRepeat(b.Bola6Betslip);
        Keno20Betslip.setToRepeat(b.Keno20Betslip);
        LotBetslip.setToRepeat(b.LotBetslip);
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", Id);
        json.put("user_id", UserId);
        String raffleIds = "";
        for (RaffleInfo r : Raffles) raffleIds += r.Id + "-";
        // One trailing dash per id, e.g. raffles 4 and 9 give "4-9-".
        json.put("raffle_id", raffleIds);
        // Unlike the per-game slips, the amount sent covers all raffles: 8.00 per raffle in 3
        // raffles sends 24.00, and with none chosen it sends the one-raffle value.
        json.put("amount", getTotalValue() * Math.max(1, Raffles.size()));
        json.put("player_name", PlayerName);
        json.put("player_phone", PlayerPhone);
        if (Globals.userInfo != null) json.put("agent_name", Globals.userInfo.Username);
        // Each game's toJson returns text, which is parsed back into an object so it nests as JSON
        // rather than as a quoted string.
        json.put("bola5_betslip", new JSONObject(Bola5Betslip.toJson()));
        json.put("bola6_betslip", new JSONObject(Bola6Betslip.toJson()));
        json.put("keno20_betslip", new JSONObject(Keno20Betslip.toJson()));
        json.put("lot_betslip", new JSONObject(LotBetslip.toJson()));
        return json.toString();
    }

    public static Betslip fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        Betslip b = new Betslip();
        b.Id = json.has("ticket_id") ? json.getInt("ticket_id") : json.getInt("id");
        b.UserId = json.optInt("user_id");
        // Unlike the seninha slip, an exception from the date parser is not caught here and fails
        // the whole parse.
        if (json.has("date")) b.mDate = Globals.mysqlDateToCalendar(json.getString("date"));
        b.Code = json.optString("code", null);
        b.AgentName = json.optString("agent_name", null);
        b.PlayerName = json.optString("player_name", "");
        b.PlayerPhone = json.optString("player_phone", "");
        b.Amount = (float) json.optDouble("amount", 0);
        b.Return = (float) json.optDouble("return", 0);
        // The raw server code is kept as an int, with no enum mapping.
        b.Status = json.optInt("status");
        // A full "raffles" array takes precedence. Otherwise ids from "raffle_id" are looked up
        // and unknown ones dropped, and none are added while DataSource.Raffles is null.
        if (json.has("raffles")) b.Raffles = RaffleInfo.arrayFromJson(json.getString("raffles"));
        else if (DataSource.Raffles != null)
            for (String id : json.optString("raffle_id").split("-"))
                if (!id.isEmpty() && DataSource.getRaffleById(Integer.parseInt(id)) != null)
                    b.Raffles.add(DataSource.getRaffleById(Integer.parseInt(id)));
        // All four nested slips are read with getString, so a missing one throws JSONException.
        b.Bola5Betslip = com.lanvitix.quininha.classes.Betslip.fromJson(json.getString("bola5_betslip"));
        b.Bola6Betslip = com.lanvitix.seninha.classes.Betslip.fromJson(json.getString("bola6_betslip"));
        b.Keno20Betslip = com.lanvitix.keno20.classes.Betslip.fromJson(json.getString("keno20_betslip"));
        b.LotBetslip = com.lanvitix.lotinha.classes.Betslip.fromJson(json.getString("lot_betslip"));
        return b;
    }
}
