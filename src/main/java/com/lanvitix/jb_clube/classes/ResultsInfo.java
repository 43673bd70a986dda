/*
 * Holds one day's results for every game and renders them as text. fromJson parses the date and,
 * for each game key present, hands that key's array to the matching game's
 * RaffleInfo.arrayFromJson. hasAny and the generic format helper read each game's Name, Date and
 * Result through lambdas, because each game has its own RaffleInfo type. getFormattedJB writes the
 * JB block itself so it can add a group to each prize line.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Function;

/** The results of one day (getResultsAll): each game's draws with their Result strings. */
public class ResultsInfo {
    public Calendar Date;
    /**
     * JB uses this package's RaffleInfo. Every other list holds the RaffleInfo class from that
     * game's own package.
     */
    public ArrayList<RaffleInfo> JB = new ArrayList<>();
    public ArrayList<com.lanvitix.seninha.classes.RaffleInfo> Sena = new ArrayList<>();
    public ArrayList<com.lanvitix.quininha.classes.RaffleInfo> Quina = new ArrayList<>();
    public ArrayList<com.lanvitix.keno20.classes.RaffleInfo> Keno20 = new ArrayList<>();
    public ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> Lotinho = new ArrayList<>();
    public ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> QuinaBr = new ArrayList<>();
    public ArrayList<com.lanvitix.ff.classes.RaffleInfo> FF = new ArrayList<>();
    public ArrayList<com.lanvitix.rifa.classes.RaffleInfo> Rifa = new ArrayList<>();

    public static ResultsInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ResultsInfo r = new ResultsInfo();
        if (o.has("date"))
            r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        // Each game key is optional. An absent key keeps the empty list from the field
        // initializer.
        if (o.has("jb"))
            r.JB = RaffleInfo.arrayFromJson(o.getString("jb"));
        if (o.has("sena"))
            r.Sena = com.lanvitix.seninha.classes.RaffleInfo.arrayFromJson(o.getString("sena"));
        if (o.has("quina"))
            r.Quina = com.lanvitix.quininha.classes.RaffleInfo.arrayFromJson(o.getString("quina"));
        if (o.has("keno20"))
            r.Keno20 = com.lanvitix.keno20.classes.RaffleInfo.arrayFromJson(o.getString("keno20"));
        if (o.has("lotinho"))
            r.Lotinho = com.lanvitix.lotinha.classes.RaffleInfo.arrayFromJson(o.getString("lotinho"));
        if (o.has("quinabr"))
            r.QuinaBr = com.lanvitix.quinabr.classes.RaffleInfo.arrayFromJson(o.getString("quinabr"));
        if (o.has("ff"))
            r.FF = com.lanvitix.ff.classes.RaffleInfo.arrayFromJson(o.getString("ff"));
        if (o.has("rifa"))
            r.Rifa = com.lanvitix.rifa.classes.RaffleInfo.arrayFromJson(o.getString("rifa"));
        return r;
    }

    /** True when any draw of the day, of any game, has a result. */
    public boolean hasAny() {
        // Games are checked in the order written, JB first, and the check stops at the first draw
        // with a non-empty Result.
        return any(JB, r -> r.Result) || any(Sena, r -> r.Result) || any(Quina, r -> r.Result)
                || any(Keno20, r -> r.Result) || any(Lotinho, r -> r.Result) || any(QuinaBr, r -> r.Result)
                || any(FF, r -> r.Result) || any(Rifa, r -> r.Result);
    }

    /**
     * A null list, an empty list, or a list whose results are all null or empty gives false.
     */
    private static <T> boolean any(ArrayList<T> list, Function<T, String> result) {
        if (list != null)
            for (T r : list) {
                String s = result.apply(r);
                if (s != null && !s.isEmpty())
                    return true;
            }
        return false;
    }

    /**
     * Each of these wrappers only binds the game's Name, Date and Result fields. The layout comes
     * from the shared format.
     */
    public static String getFormattedSeninha(ArrayList<com.lanvitix.seninha.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    public static String getFormattedQuininha(ArrayList<com.lanvitix.quininha.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    public static String getFormattedKeno20(ArrayList<com.lanvitix.keno20.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    public static String getFormattedLotinho(ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    public static String getFormattedQuinaBr(ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    public static String getFormattedFF(ArrayList<com.lanvitix.ff.classes.RaffleInfo> raffles, Calendar date) {
        return format(raffles, date, r -> r.Name, r -> r.Date, r -> r.Result);
    }

    /** The day, then per draw its name and time and, on the next line, the drawn numbers. */
    private static <T> String format(ArrayList<T> raffles, Calendar date, Function<T, String> name,
                                     Function<T, Calendar> time, Function<T, String> result) {
        StringBuilder sb = new StringBuilder();
        // When date is null, the dd/MM/yyyy header and its line break are left out.
        if (date != null)
            sb.append(Globals.dateToString(date, "dd/MM/yyyy")).append("\n");
        if (raffles != null)
            for (T r : raffles) {
                sb.append("\n").append(name.apply(r));
                if (time.apply(r) != null)
                    sb.append(" ").append(Globals.dateToString(time.apply(r), "HH:mm"));
                String res = result.apply(r);
                // A draw with no result yet prints "-", so every draw takes a name line and a
                // result line. For example, a draw with no result yields "\nname 14:20\n-\n".
                sb.append("\n").append(res == null || res.isEmpty() ? "-" : res).append("\n");
            }
        return sb.toString();
    }

    /**
     * One block per draw: name and time, then one line per prize with the number and its group
     * (the group of the last two digits, 01-04 = 1 ... 97-00 = 25).
     */
    public static String getFormattedJB(ArrayList<RaffleInfo> raffles, Calendar date) {
        StringBuilder sb = new StringBuilder();
        if (date != null)
            sb.append(Globals.dateToString(date, "dd/MM/yyyy")).append("\n");
        // A null list still returns the date header, as format does.
        if (raffles == null)
            return sb.toString();
        for (RaffleInfo r : raffles) {
            sb.append("\n").append(r.Name);
            if (r.Date != null)
                sb.append(" ").append(Globals.dateToString(r.Date, "HH:mm"));
            sb.append("\n");
            if (r.Result == null || r.Result.isEmpty()) {
                sb.append("-\n");
                continue;
            }
            // Results are split on "-" and each part is trimmed, so "4821 - 0937" reads the same
            // as "4821-0937". The 1-based index becomes the prize label 1º, 2º and so on.
            String[] numbers = r.Result.split("-");
            for (int i = 0; i < numbers.length; i++) {
                String n = numbers[i].trim();
                // Locale.US keeps the digits ASCII whatever the device locale.
                sb.append(String.format(Locale.US, "%dº  %s", i + 1, n));
                // Only all-digit parts of at least two characters get a group, because getGroup
                // parses the last two characters as an int. For example, "4821" prints "1º  4821
                // G06".
                if (n.length() >= 2 && n.matches("\\d+"))
                    sb.append(String.format(Locale.US, "  G%02d", getGroup(n)));
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    static int getGroup(String number) {
        // Worked values: 21 gives (21-1)/4+1 = 6, 04 gives 1, 05 gives 2 and 97 gives 25. 00 is
        // mapped to 25 directly, because (0-1)/4+1 would give 1.
        int dezena = Integer.parseInt(number.substring(number.length() - 2));
        return dezena == 0 ? 25 : (dezena - 1) / 4 + 1;
    }
}
