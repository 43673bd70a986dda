/*
 * Holds a keno20 ticket: its hunches, the raffles they play in, the player and the server status.
 * It also converts the ticket to and from the server's JSON. getCurrent keeps one shared slip
 * being built, the add, remove and clear methods edit it, and getSingleValue and getTotalValue
 * price it. toJson sends the hunches, the raffle ids and the per-raffle stake. fromJson reads
 * placed tickets back, resolving raffle ids through DataSource and turning the server's total into
 * a per-raffle Amount.
 */
package com.lanvitix.keno20.classes;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket: its hunches, each played in every raffle of Raffles.
 */
public class Betslip implements Serializable {
    public ArrayList<TicketPart> Hunches = new ArrayList<>();
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    /** The stake last chosen; a placed ticket holds its value per raffle. */
    public float Amount = 0;
    /**
     * Read from the server's "return" field; nothing here computes it.
     */
    public float Return = 0;
    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }
    public TicketStatus Status = TicketStatus.PENDING;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public Calendar mDate;
    public Calendar DatePaid;
    public int UserId;
    public int Id;
    public int ParentId;
    public String AgentName;
    public String Code;
    public int PrintVia = 1;
    /** Numbers of the ticket's hunch and the hunch itself ("05 - 12 - ..."), as the ticket prints them. */
    public int Quantity;
    public String BetString = "";

    /**
     * The slip being built. getCurrent creates it on first use, and it is kept across clear().
     */
    private static Betslip current;

    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();
            // UserId is taken from the logged-in user only when the slip is created; clear() does
            // not reset it.
            current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    public void addHunch(TicketPart part) {
        Hunches.add(part);
    }

    public void removeHunch(TicketPart part) {
        Hunches.remove(part);
    }

    public void clearHunches() {
        Hunches.clear();
    }

    public void addRaffle(RaffleInfo raffle) {
        Raffles.add(raffle);
    }

    public void clearRaffles() {
        Raffles.clear();
    }

    public void clear() {
        Hunches.clear();
        Raffles.clear();
        // -1 marks the slip as not placed. Amount, Status and UserId are left unchanged.
        Id = -1;
        PlayerName = "";
        PlayerPhone = "";
    }

    /** The stakes of all hunches times the raffles they play in (one while none is chosen). */
    public float getTotalValue() {
        // Example: hunches of 1.50 and 2.00 in three raffles give 3.50 x 3 = 10.50.
        return getSingleValue() * (Raffles.isEmpty() ? 1 : Raffles.size());
    }

    /** The stakes of all hunches, for one raffle. */
    public float getSingleValue() {
        float ret = 0;
        for (TicketPart p : Hunches) ret += p.Amount;
        // Rounds to cents, so float noise such as 0.30000001 becomes 0.3.
        return Math.round(ret * 100) / 100f;
    }

    /** Takes the hunches and stake of a placed ticket to play them again; raffles are chosen anew. */
    public void setToRepeat(Betslip b) {
        // clear() also empties Raffles, so the repeated ticket has no raffles until new ones are
        // picked.
        clear();
        Amount = b.Amount;
        for (TicketPart p : b.Hunches)
            Hunches.add(new TicketPart(p.Hunch, p.PrizeValue, p.Amount));
    }

    public String getStatusStringFormatted() {
        switch (Status) {
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return "<font color='green'>GANHO</font>";
            default:
                return "<font color='red'>PENDENTE</font>";
        }
    }

    /**
     * Server status code for each TicketStatus, by ordinal: PENDING 0, CANCELLED -2, PAID 2,
     * RETURNED 3, WIN 1, LOST -1. This table depends on the enum's order.
     */
    private static final int[] STATUS_CODES = {0, -2, 2, 3, 1, -1};

    public String toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", Id);
        o.put("user_id", UserId);
        o.put("status", STATUS_CODES[Status.ordinal()]);
        if (mDate != null) o.put("date", Globals.toMysqlDate(mDate));
        o.put("agent_name", Globals.userInfo.Username);
        o.put("player_name", PlayerName);
        o.put("player_phone", PlayerPhone);
        String raffleId = "";
        // Ids are joined with a trailing dash, e.g. raffles 4 and 9 give "4-9-"; fromJson reads
        // this form back.
        for (RaffleInfo r : Raffles) raffleId += r.Id + "-";
        o.put("raffle_id", raffleId);
        // The hunch stakes summed once, not multiplied by the number of raffles.
        o.put("amount", getSingleValue());
        o.put("hunches", TicketPart.toJsonArray(Hunches));
        return o.toString();
    }

    public static Betslip fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Betslip b = new Betslip();
        // Prefers "ticket_id" over "id". getInt throws if neither is present.
        b.Id = o.has("ticket_id") ? o.getInt("ticket_id") : o.getInt("id");
        b.ParentId = o.optInt("parent_id", b.Id);
        b.UserId = o.optInt("user_id");
        try {
            // A missing or unparsable date leaves the field null instead of failing the whole
            // ticket.
            b.mDate = Globals.mysqlDateToCalendar(o.getString("date"));
        } catch (Exception e) {
            b.mDate = null;
        }
        try {
            b.DatePaid = Globals.mysqlDateToCalendar(o.getString("date_paid"));
        } catch (Exception e) {
            b.DatePaid = null;
        }
        b.Amount = (float) o.optDouble("amount", 0);
        b.Return = (float) o.optDouble("return", 0);
        b.PlayerName = o.optString("player_name", "");
        b.PlayerPhone = o.optString("player_phone", "");
        b.AgentName = o.optString("agent_name", null);
        b.Code = o.optString("code", null);
        for (int i = 0; i < STATUS_CODES.length; i++)
            if (STATUS_CODES[i] == o.optInt("status")) b.Status = TicketStatus.values()[i];
        if (o.has("hunches")) {
            Object h = o.get("hunches");
            b.Hunches = TicketPart.arrayFromJson(h instanceof JSONArray ? (JSONArray) h : new JSONArray(h.toString()));
        }
        if (o.has("raffles")) {
            b.Raffles = RaffleInfo.arrayFromJson(o.get("raffles").toString());
        } else if (o.has("raffle_id")) {
            // Ids of raffles known to DataSource, as "4-9-".
            for (String id : o.getString("raffle_id").split("-")) {
                // Skips ids not found in DataSource, and every id while DataSource holds no
                // raffles.
                RaffleInfo r = id.trim().isEmpty() || DataSource.Raffles == null ? null : DataSource.getRaffleById(Integer.parseInt(id.trim()));
                if (r != null) b.Raffles.add(r);
            }
        }
        // The server's amount is the total charged; Amount holds the value per raffle.
        if (!b.Raffles.isEmpty()) b.Amount /= b.Raffles.size();
        if (!b.Hunches.isEmpty()) {
            // Quantity and BetString come from the first hunch only.
            b.Quantity = b.Hunches.get(0).TenCount;
            b.BetString = b.Hunches.get(0).Hunch;
        }
        return b;
    }

    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> ret = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++)
            ret.add(fromJson(arr.get(i).toString()));
        return ret;
    }
}
