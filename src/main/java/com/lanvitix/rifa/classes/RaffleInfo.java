package com.lanvitix.rifa.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rifa (raffle): its draw date, the price of one number, the highest number on sale
 * (numbers run from 0 to MaxNumber), the prize and, once drawn, the winning number.
 */
public class RaffleInfo {
    public int Id;
    public String Name;
    public Calendar Date;
    public float Price;
    public int MaxNumber;
    public float Prize;
    public String Result;

    public static ArrayList<RaffleInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<RaffleInfo> result = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) result.add(fromJson(array.getString(i)));
        return result;
    }

    static RaffleInfo fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        RaffleInfo r = new RaffleInfo();
        r.Id = json.getInt("id");
        r.Name = json.getString("name");
        if (json.has("date")) r.Date = Globals.mysqlDateToCalendar(json.getString("date"));
        r.Price = (float) json.optDouble("price", 0);
        r.MaxNumber = json.optInt("max_number", 99);
        r.Prize = (float) json.optDouble("prize", 0);
        r.Result = json.optString("result", null);
        return r;
    }

    /** Digits of a number on this raffle's tickets: 0..99 take 2, 0..9999 take 4. */
    public int getDigits() {
        return Math.max(1, String.valueOf(MaxNumber).length());
    }

    /** The number as printed and sent, zero-padded to getDigits(), or null when out of range. */
    public String formatNumber(int number) {
        if (number < 0 || number > MaxNumber) return null;
        return Globals.leftPadding(String.valueOf(number), "0", getDigits());
    }

    public String getFormatted() {
        return (Date == null ? "" : Globals.dateToString(Date) + " - ") + Name;
    }

    public String getResultsPrintable() {
        return getFormatted() + "\n" + (Result == null ? "-" : Result);
    }
}
