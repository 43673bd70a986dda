/*
 * Models one raffle ticket. Chosen numbers are stored as zero-padded strings from
 * Raffle.formatNumber, and Amount is kept equal to the count times Raffle.Price after each add or
 * remove. toJson produces the body for placing a ticket, and fromJson rebuilds tickets from server
 * JSON, mapping numeric status codes to TicketStatus. clear() resets the sale data but keeps the
 * raffle, so one instance serves consecutive sales.
 */
package com.lanvitix.rifa.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rifa ticket: the numbers bought in one raffle, each at the raffle's price.
 */
public class Betslip {
    /**
     * fromJson maps server codes: 1 WIN, 2 PAID, 3 RETURNED, -1 LOST, -2 CANCELLED, anything else
     * PENDING.
     */
    public enum TicketStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST
    }

    public int Id;
    /**
     * fromJson falls back to the ticket's own Id when parent_id is absent.
     */
    public int ParentId;
    public int UserId;
    public Calendar Date;
    public Calendar DatePaid;
    public RaffleInfo Raffle;
    /**
     * Holds unique padded strings, such as "07" for MaxNumber 99. addNumber refuses duplicates.
     */
    public ArrayList<String> Hunches = new ArrayList<>();
    /**
     * A cached copy of getTotalValue(), refreshed by addNumber, removeNumber and clear.
     */
    public float Amount;
    public float Return;
    public TicketStatus Status = TicketStatus.PENDING;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public String AgentName;
    public String Code;
    public int PrintVia = 1;

    /**
     * Adds a number of Raffle to the ticket. False when there is no raffle, the number is outside
     * 0..MaxNumber or already on the ticket.
     */
    public boolean addNumber(int number) {
        if (Raffle == null) return false;
        String n = Raffle.formatNumber(number);
        // formatNumber returns null outside 0..MaxNumber. Duplicate checks compare padded text,
        // and 7 always pads the same way ("007" when MaxNumber is 999), so a number cannot be
        // added twice.
        if (n == null || Hunches.contains(n)) return false;
        Hunches.add(n);
        Amount = getTotalValue();
        return true;
    }

    public void removeNumber(String number) {
        // Removal matches the padded string exactly. An absent number changes nothing, but Amount
        // is recomputed anyway.
        Hunches.remove(number);
        Amount = getTotalValue();
    }

    public float getTotalValue() {
        // With three numbers at a price of 2.50 the total is 7.50. Without a raffle it is 0
        // regardless of Hunches.
        return Raffle == null ? 0 : Hunches.size() * Raffle.Price;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", Id);
        json.put("user_id", UserId);
        // With no raffle, 0 is sent as raffle_id.
        json.put("raffle_id", Raffle == null ? 0 : Raffle.Id);
        // The total is recomputed here rather than taken from the Amount field.
        json.put("amount", getTotalValue());
        JSONArray hunches = new JSONArray();
        for (String h : Hunches)
            hunches.put(new JSONObject().put("hunch", h).put("amount", Raffle.Price));
        json.put("hunches", hunches);
        json.put("player_name", PlayerName);
        json.put("player_phone", PlayerPhone);
        // The agent name is taken from the logged-in user and is omitted when none is logged in.
        if (Globals.userInfo != null) json.put("agent_name", Globals.userInfo.Username);
        return json.toString();
    }

    public static ArrayList<Betslip> arrayFromJson(String data) throws JSONException {
        ArrayList<Betslip> result = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        // Each element is read as text and parsed separately by fromJson.
        for (int i = 0; i < array.length(); i++) result.add(fromJson(array.getString(i)));
        return result;
    }

    public static Betslip fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        Betslip b = new Betslip();
        // Prefers ticket_id and falls back to id. getInt throws if both are missing.
        b.Id = json.has("ticket_id") ? json.getInt("ticket_id") : json.getInt("id");
        b.ParentId = json.optInt("parent_id", b.Id);
        b.UserId = json.optInt("user_id");
        if (json.has("date")) b.Date = Globals.mysqlDateToCalendar(json.getString("date"));
        // isNull is true for both an absent key and a JSON null, so an unpaid ticket leaves
        // DatePaid null.
        if (!json.isNull("date_paid"))
            b.DatePaid = Globals.mysqlDateToCalendar(json.getString("date_paid"));
        // An embedded raffle wins. Otherwise the raffle is looked up by raffle_id in the loaded
        // list, and when no list is loaded Raffle stays null.
        if (json.has("raffle")) b.Raffle = RaffleInfo.fromJson(json.getString("raffle"));
        else if (DataSource.Raffles != null) b.Raffle = DataSource.getRaffleById(json.getInt("raffle_id"));
        JSONArray hunches = json.optJSONArray("hunches");
        if (hunches != null)
            for (int i = 0; i < hunches.length(); i++) {
                JSONObject h = hunches.optJSONObject(i);
                // Entries may be objects with a "hunch" key or plain strings.
                b.Hunches.add(h != null ? h.getString("hunch") : hunches.getString(i));
            }
        b.Amount = (float) json.optDouble("amount", 0);
        b.Return = (float) json.optDouble("return", 0);
        b.PlayerName = json.optString("player_name", "");
        b.PlayerPhone = json.optString("player_phone", "");
        b.AgentName = json.optString("agent_name", null);
        b.Code = json.optString("code", null);
        // A missing status reads as 0 and lands in PENDING through default.
        switch (json.optInt("status")) {
            case 1: b.Status = TicketStatus.WIN; break;
            case 2: b.Status = TicketStatus.PAID; break;
            case 3: b.Status = TicketStatus.RETURNED; break;
            case -1: b.Status = TicketStatus.LOST; break;
            case -2: b.Status = TicketStatus.CANCELLED; break;
            default: b.Status = TicketStatus.PENDING;
        }
        return b;
    }

    public String getStatusStringFormatted() {
        switch (Status) {
            case LOST: return "<font color='red'>PERDIDO</font>";
            case WIN: return "<font color='green'>GANHO</font>";
            case PAID: return "<font color='blue'>PAGO</font>";
            case CANCELLED: return "<font color='red'>CANCELADO</font>";
            case RETURNED: return "<font color='yellow'>RETORNADO</font>";
        }
        // Reached only for PENDING, since every other status returns above.
        return "<font color='red'>PENDENTE</font>";
    }

    /** Empties the ticket for the next sale in the same raffle. */
    public void clear() {
        // Raffle, UserId, Date and Status are left as they are. Only the sale data is reset.
        Id = 0;
        Hunches.clear();
        Amount = 0;
        PlayerName = "";
        PlayerPhone = "";
    }
}
