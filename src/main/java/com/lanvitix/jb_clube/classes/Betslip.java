/*
 * Holds one betting ticket: its top-level parts, each of which can carry child parts in Vales,
 * plus the raffles it is played on, its money amounts and its status. toJson builds the request
 * body sent for a ticket. fromJson rebuilds a ticket, including nested children and an instant
 * ticket, from server JSON, and looks up raffles in the DataSource cache. The value and prize
 * helpers walk Parts and each part's Vales in the same way. getCurrent hands out one shared ticket
 * for the process, which the add, remove and clear methods edit in place.
 */
package com.lanvitix.jb_clube.classes;

import android.os.Handler;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip implements Serializable {
    /**
     * Top-level parts only; child parts live in each part's Vales, and the value and prize sums
     * add them without placing them in this list.
     */
    public ArrayList<TicketPartInfo> Parts = new ArrayList<>();
    public float ServiceFee = 0;
    public float Return = 0;
    public float Amount = 0;
    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST;
    }
    public TicketStatus Status = TicketStatus.PENDING;
    public int PartCount = 0;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public Calendar DatePaid;
    public Calendar mDate;
    public int UserId;
    public int Id;
    public int ParentId;
    public String AgentName;
    public boolean Paid = false;
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public int PrintVia = 1;
    public float NewUserBalance;
    public boolean Expired = false;
    public boolean IsInstant = false;
    public float InstantAmount = 0;
    /**
     * Set by fromJson from a nested "instant" object and reset to null by clear.
     */
    public Betslip Instant = null;
    public String Code;
    /**
     * Stays null unless the JSON had "children"; fromJson then adds each child's first raffle to
     * Raffles.
     */
    public ArrayList<Betslip> Children;
    public PlacementInfo Placement;

    private static Betslip current;
    /**
     * Created lazily on the first call, with UserId copied from Globals.userInfo, so that must be
     * non-null then; later calls return the same object and never refresh UserId.
     */
    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();

            current.Parts = new ArrayList<>();
            current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    /**
     * Has a side effect: IsInstant is recomputed from the raffles, so any earlier value is
     * overwritten. agent_name comes from the logged-in user, not from AgentName.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("id", Id);
        obj.put("user_id", UserId);
        // Status is written as the server's code, as fromJson reads it (-2..3).
        obj.put("status", switch (Status) { case CANCELLED -> -2; case LOST -> -1; case WIN -> 1; case PAID -> 2; case RETURNED -> 3; default -> 0; });

        if (mDate != null) {
            obj.put("date", Globals.toMysqlDate(mDate));
        }
        if (DatePaid != null) {
            obj.put("date_paid", Globals.toMysqlDate(DatePaid));
        }

        obj.put("agent_name", Globals.userInfo.Username);

        // Builds the ids of the non-instant raffles, each followed by "-"; raffles 12 and 15 give
        // "12-15-", and no such raffle gives "". When read back, fromJson's split drops the
        // trailing empty piece.
        String raffleId = "";
        IsInstant = false;
        for (RaffleInfo ri : Raffles) {
            if (!ri.IsInstant) {
                raffleId += ri.Id + "-";
            } else {
                IsInstant = true;
            }
        }
        obj.put("raffle_id", raffleId);

        // Sends the per-raffle value from getSingleValue, not getTotalValue, as a string.
        obj.put("amount", String.valueOf(getSingleValue()));

        obj.put("parts", TicketPartInfo.toJsonArray(Parts));

        obj.put("is_instant", IsInstant?"1":"0");
        obj.put("instant_amount", this.InstantAmount);

        return obj.toString();
    }

    public static Betslip fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);

        Betslip b = new Betslip();

        // ticket_id takes precedence over id when both are present.
        if (o.has("ticket_id"))
            b.Id = o.getInt("ticket_id");
        else
            b.Id = o.getInt("id");
        // A missing or non-integer parent_id makes the ticket its own parent (ParentId equals Id).
        try {
            b.ParentId = o.getInt("parent_id");
        } catch (Exception e) {
            b.ParentId = b.Id;
        }

        b.UserId = o.getInt("user_id");

        // A bad or missing date leaves mDate null after printing the trace, whereas a bad
        // date_paid leaves DatePaid null with no output.
        try {
            b.mDate = Globals.mysqlDateToCalendar(o.getString("date"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            b.DatePaid = Globals.mysqlDateToCalendar(o.getString("date_paid"));
        } catch (Exception e) {

        }

        if (o.has("parts"))
            b.Parts = TicketPartInfo.arrayFromJson(o.getString("parts"));

        if (o.has("amount")) {
            b.Amount = (float) o.getDouble("amount");
        }

        if (o.has("return")) {
            b.Return = (float) o.getDouble("return");
        }

        if (o.has("player_name"))
            b.PlayerName = o.getString("player_name");

        if (o.has("player_phone"))
            b.PlayerPhone = o.getString("player_phone");

        if (o.has("agent_name"))
            b.AgentName = o.getString("agent_name");

        if (o.has("part_count"))
            b.PartCount = o.getInt("part_count");

        if (o.has("service_fee"))
            b.ServiceFee = (float) o.getDouble("service_fee");

        // A code outside -2..3 leaves Status at its PENDING default.
        switch (o.getInt("status")) {
            case -2:
                b.Status = TicketStatus.CANCELLED;
                break;
            case -1:
                b.Status = TicketStatus.LOST;
                break;
            case 0:
                b.Status = TicketStatus.PENDING;
                break;
            case 1:
                b.Status = TicketStatus.WIN;
                break;
            case 2:
                b.Status = TicketStatus.PAID;
                break;
            case 3:
                b.Status = TicketStatus.RETURNED;
                break;
        }

        // These flags become true only for the exact value 1.
        if (o.has("paid"))
            b.Paid = o.getInt("paid") == 1;
        if (o.has("expired"))
            b.Expired = o.getInt("expired") == 1;

        if (o.has("is_instant"))
            b.IsInstant = o.getInt("is_instant") == 1;

        if (o.has("code"))
            b.Code = o.getString("code");

        // One of "raffles" or "raffle_id" must be present, or getString throws. The id form
        // resolves each id through DataSource.getRaffleById, so the raffle cache must already be
        // loaded.
        if (o.has("raffles")) {
            b.Raffles = RaffleInfo.arrayFromJson(o.getString("raffles"));
        } else {
            String str = o.getString("raffle_id");
            if (str.length() > 0)
                for (String rId : str.split("-"))
                    b.Raffles.add(DataSource.getRaffleById(Integer.parseInt(rId)));
        }

        if (o.has("children"))
            b.Children = arrayFromJson(o.getString("children"));

        // Each child must have at least one raffle, because get(0) is read without a size check.
        if (b.Children != null)
            for (Betslip child : b.Children) {
                b.Raffles.add(child.Raffles.get(0));
            }

        if (o.has("new_balance"))
            b.NewUserBalance = (float) o.getDouble("new_balance");

        // Parsed recursively with the same rules as the outer ticket.
        if (o.has("instant"))
            b.Instant = fromJson(o.getString("instant"));

        return b;
    }

    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> ret = new ArrayList<>();

        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            ret.add(fromJson(arr.getString(i)));
        }

        return ret;
    }

    /**
     * Duplicates, as judged by equals, are ignored; PartCount is kept equal to the size of Parts.
     */
    public void addPart(TicketPartInfo part) {
        if (this.Parts == null)
            this.Parts = new ArrayList<>();
        if (!this.Parts.contains(part))
            this.Parts.add(part);
        this.PartCount = this.Parts.size();
    }

    /**
     * Attaches the child under the parent's Vales, not under Parts, so PartCount does not change.
     */
    public void addChild(TicketPartInfo parent, TicketPartInfo child) {
        if (parent.Vales == null)
            parent.Vales = new ArrayList<>();

        if (!parent.Vales.contains(child))
            parent.Vales.add(child);
    }

    /**
     * First tries the top-level list; if the part is not there, removes it from the first parent
     * whose Vales hold it. PartCount is only updated in the top-level case.
     */
    public void removePart(TicketPartInfo part) {
        if (this.Parts == null) {
            return;
        }

        if (!this.Parts.remove(part)) {
            for (TicketPartInfo p : this.Parts) {
                if (p.Vales != null && p.Vales.remove(part)) {
                    break;
                }
            }
        } else {
            this.PartCount = this.Parts.size();
        }

        // Below the free-bet threshold the free "MB" part is dropped as well
        if (getSingleValue() < Globals.userInfo.Region.FreeBetThreshold) {
            // The removal is posted instead of done here, because removing from Parts during this
            // loop would throw ConcurrentModificationException. The posted call runs removePart
            // again, which checks the threshold anew. For example, with a threshold of 10,
            // dropping the value to 8 queues the MB part. new Handler() needs a thread with a
            // Looper.
            for (TicketPartInfo tpi : this.Parts) {
                if (tpi.BetType.Prefix.equals("MB")) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            removePart(tpi);
                        }
                    });

                    break;
                }
            }
        }
    }

    public void addRaffle(RaffleInfo raffle) {
        if (this.Raffles == null)
            this.Raffles = new ArrayList<>();
        this.Raffles.add(raffle);
    }

    /**
     * Removes the exact object if it is present. Otherwise it removes the first instant raffle
     * when the argument is instant, or the first raffle with the same Name and Date millis. Each
     * removal is followed at once by break, so the loop never continues over a list it has
     * changed.
     */
    public void removeRaffle(RaffleInfo raffle) {
        if (this.Raffles == null) {
            return;
        }

        if (!this.Raffles.contains(raffle)) {
            for (RaffleInfo r : this.Raffles) {
                if (raffle.IsInstant && r.IsInstant) {
                    this.Raffles.remove(r);
                    break;
                }
                if (r.Name.equals(raffle.Name) && r.Date.getTimeInMillis() == raffle.Date.getTimeInMillis()) {
                    this.Raffles.remove(r);
                    break;
                }
            }
        } else {
            this.Raffles.remove(raffle);
        }
    }

    public void clearRaffles() {
        if (this.Raffles == null)
            return;
        this.Raffles.clear();
    }

    /**
     * Charges the single value once per raffle; 2.50 on 3 raffles gives 7.50, and a ticket with no
     * raffles counts as one.
     */
    public float getTotalValue() {
        return getSingleValue() * (this.Raffles.size() == 0?1:this.Raffles.size());
    }

    /**
     * A part whose rules mark it free adds nothing itself, but its Vales are still charged.
     */
    public float getSingleValue() {
        float ret = 0;

        for (TicketPartInfo p : this.Parts) {
            if (!p.BetType.Rules.IsFree)
                ret += p.getBetValue();

            if (p.Vales != null)
                for (TicketPartInfo ch : p.Vales) {
                    ret += ch.getBetValue();
                }
        }

        // Rounds to two decimals: 3.456 becomes 345.6, rounds to 346, and is divided back to 3.46.
        float places = (float) Math.pow(10.0f, 2);
        ret = Math.round(ret * places) / places;

        return ret;
    }

    /**
     * Resets the ticket for new entry in place, so holders of the shared instance see the change.
     * Amounts, Status, UserId and the dates are not reset, and Id becomes -1.
     */
    public void clear() {
        IsInstant = false;
        Instant = null;
        Parts.clear();
        Id = -1;
        PartCount = 0;
        PlayerName = "";
        PlayerPhone = "";
        Raffles.clear();
    }


    /**
     * Highest max prize among the top-level parts, but never below 1, even when there are no
     * parts.
     */
    public int getMaxPrize() {
        int ret = 1;

        for (TicketPartInfo p : this.Parts)
            if (p.getMaxPrize() > ret) {
                ret = p.getMaxPrize();
            }

        return ret;
    }

    public boolean hasBetType(String prefix) {
        for (TicketPartInfo p : this.Parts) {
            if (p.BetType.Prefix.equals(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shares the other ticket's Parts list instead of copying it, so later edits through either
     * ticket show in both.
     */
    public void setBetslip(Betslip oBs) {
        this.Parts = oBs.Parts;
        this.PartCount = this.Parts.size();
    }

    /**
     * Portuguese labels; a WIN that is Expired reads EXPIRADO instead of GANHO.
     */
    public String getStatusString() {
        switch (this.Status) {
            case WIN:
                return (Expired)?"EXPIRADO":"GANHO";
            case PAID:
                return "PAGO";
            case LOST:
                return "PERDIDO";
            case CANCELLED:
                return "CANCELADO";
            case RETURNED:
                return "RETORNADO";
            case PENDING:
            default:
                return "PENDENTE";
        }
    }

    /**
     * Same labels wrapped in HTML font tags for coloured display.
     */
    public String getStatusStringFormatted() {
        switch (this.Status) {
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return "<font color='green'>"+((Expired)?"EXPIRADO":"GANHO") + "</font>";
            case PENDING:
            default:
                return "<font color='red'>PENDENTE</font>";
        }
    }

    /**
     * Adds calcPrize for every WON part and every WON child. A child counts on its own status even
     * when its parent did not win.
     */
    public float getPrize() {
        float ret = 0;

        for (TicketPartInfo p : this.Parts) {
            if (p.Status == TicketPartInfo.TicketPartStatus.WON) {
                ret += p.calcPrize();
            }
            if (p.Vales != null)
                for (TicketPartInfo ch : p.Vales) {
                    if (ch.Status == TicketPartInfo.TicketPartStatus.WON) {
                        ret += ch.calcPrize();
                    }
                }
        }

        return ret;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();	
    }
}
