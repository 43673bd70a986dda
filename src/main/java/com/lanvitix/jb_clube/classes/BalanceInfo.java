/*
 * Reads one JSON object of a period's totals into public fields. The two dates are read only when
 * present. Each amount falls back to 0 when its key is missing, four of them through DebtInfo.f.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * An agent's totals over a period (getFinBalanceRange / getLastBalance); keys as the stand-in
 * server's seed: date, to, total_amount, total_prize.
 */
public class BalanceInfo {
    public Calendar DateFrom, DateTo;
    public float Sells, Comission, Prizes, Cancelled, Balance;
    public int TicketCount;

    public static BalanceInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        BalanceInfo b = new BalanceInfo();
        // DateFrom and DateTo stay null when their keys are absent, so callers must check them
        // before use.
        if (o.has("date"))
            b.DateFrom = Globals.mysqlDateToCalendar(o.getString("date"));
        if (o.has("to"))
            b.DateTo = Globals.mysqlDateToCalendar(o.getString("to"));
        b.Sells = DebtInfo.f(o, "total_amount");
        b.Comission = DebtInfo.f(o, "comission");
        b.Prizes = DebtInfo.f(o, "total_prize");
        b.Cancelled = DebtInfo.f(o, "cancelled");
        // Balance and TicketCount default to 0 when missing, the same fallback DebtInfo.f gives.
        b.Balance = (float) o.optDouble("balance", 0);
        b.TicketCount = o.optInt("ticket_count");
        return b;
    }
}
