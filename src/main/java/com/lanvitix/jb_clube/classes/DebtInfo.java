/*
 * Parses one day's cash summary. debt is the only required number. Every other amount defaults to
 * 0 through f, which BalanceInfo in the same package also uses.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * An agent's cash summary for a day (getDebtInfo): the debt before (pre_debt), the day's movements
 * and the debt after (debt; negative = the agent is owed). Keys are the field names.
 */
public class DebtInfo {
    public Calendar read_date, date;
    public float debt, pre_debt, total_amount, credit_sell, v_comission, online_comission, total_prize,
            credit_withdraw, chargeback, comission_chargeback, expenses_credit, expenses_debit,
            provision, extra_provision;

    public static DebtInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        DebtInfo d = new DebtInfo();
        // read_date and date stay null when their keys are absent.
        if (o.has("read_date"))
            d.read_date = Globals.mysqlDateToCalendar(o.getString("read_date"));
        if (o.has("date"))
            d.date = Globals.mysqlDateToCalendar(o.getString("date"));
        // getDouble throws when debt is missing, so such an answer fails to parse instead of
        // showing a debt of 0.
        d.debt = (float) o.getDouble("debt");
        d.pre_debt = f(o, "pre_debt");
        d.total_amount = f(o, "total_amount");
        d.credit_sell = f(o, "credit_sell");
        d.v_comission = f(o, "v_comission");
        d.online_comission = f(o, "online_comission");
        d.total_prize = f(o, "total_prize");
        d.credit_withdraw = f(o, "credit_withdraw");
        d.chargeback = f(o, "chargeback");
        d.comission_chargeback = f(o, "comission_chargeback");
        d.expenses_credit = f(o, "expenses_credit");
        d.expenses_debit = f(o, "expenses_debit");
        d.provision = f(o, "provision");
        d.extra_provision = f(o, "extra_provision");
        return d;
    }

    /**
     * Package-private so BalanceInfo can share it. optDouble gives 0 for a missing key or a value
     * it cannot read as a number, while a numeric string such as "12.5" still reads as 12.5.
     */
    static float f(JSONObject o, String key) {
        return (float) o.optDouble(key, 0);
    }
}
