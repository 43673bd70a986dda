package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** The results of one day (getResultsAll): the JB draws with their Result strings. */
public class ResultsInfo {
    public Calendar Date;
    public ArrayList<RaffleInfo> JB = new ArrayList<>();
    public ArrayList<com.lanvitix.seninha.classes.RaffleInfo> Sena = new ArrayList<>();
    public ArrayList<com.lanvitix.quininha.classes.RaffleInfo> Quina = new ArrayList<>();
    public ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> Lotinho = new ArrayList<>();
    public ArrayList<com.lanvitix.keno20.classes.RaffleInfo> Keno20 = new ArrayList<>();
    public ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> QuinaBr = new ArrayList<>();

    public static ResultsInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ResultsInfo r = new ResultsInfo();
        if (o.has("date"))
            r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        if (o.has("jb"))
            r.JB = RaffleInfo.arrayFromJson(o.getString("jb"));
        if (o.has("sena"))
            r.Sena = com.lanvitix.seninha.classes.RaffleInfo.arrayFromJson(o.getString("sena"));
        if (o.has("quina"))
            r.Quina = com.lanvitix.quininha.classes.RaffleInfo.arrayFromJson(o.getString("quina"));
        if (o.has("lotinho"))
            r.Lotinho = com.lanvitix.lotinha.classes.RaffleInfo.arrayFromJson(o.getString("lotinho"));
        if (o.has("keno20"))
            r.Keno20 = com.lanvitix.keno20.classes.RaffleInfo.arrayFromJson(o.getString("keno20"));
        if (o.has("quinabr"))
            r.QuinaBr = com.lanvitix.quinabr.classes.RaffleInfo.arrayFromJson(o.getString("quinabr"));
        return r;
    }

    /** True when any draw of the day has a result. */
    public boolean hasAny() {
        if (hasResult(JB))
            return true;
        for (com.lanvitix.seninha.classes.RaffleInfo r : Sena) if (!r.Result.isEmpty()) return true;
        for (com.lanvitix.quininha.classes.RaffleInfo r : Quina) if (!r.Result.isEmpty()) return true;
        for (com.lanvitix.lotinha.classes.RaffleInfo r : Lotinho) if (!r.Result.isEmpty()) return true;
        for (com.lanvitix.keno20.classes.RaffleInfo r : Keno20) if (!r.Result.isEmpty()) return true;
        for (com.lanvitix.quinabr.classes.RaffleInfo r : QuinaBr) if (!r.Result.isEmpty()) return true;
        return false;
    }

    private static boolean hasResult(ArrayList<? extends Object> list) {
        if (list == null)
            return false;
        for (Object o : list)
            if (o instanceof RaffleInfo && ((RaffleInfo) o).Result != null && !((RaffleInfo) o).Result.isEmpty())
                return true;
        return false;
    }

    /**
     * One block per draw: name and time, then one line per prize with the number and its group
     * (the group of the last two digits, 01-04 = 1 ... 97-00 = 25).
     */
    public static String getFormattedJB(ArrayList<RaffleInfo> raffles, Calendar date) {
        StringBuilder sb = new StringBuilder();
        if (date != null)
            sb.append(Globals.dateToString(date, "dd/MM/yyyy")).append("\n");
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
            String[] numbers = r.Result.split("-");
            for (int i = 0; i < numbers.length; i++) {
                String n = numbers[i].trim();
                sb.append(String.format(Locale.US, "%dº  %s", i + 1, n));
                if (n.length() >= 2 && n.matches("\\d+"))
                    sb.append(String.format(Locale.US, "  G%02d", getGroup(n)));
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    static int getGroup(String number) {
        int dezena = Integer.parseInt(number.substring(number.length() - 2));
        return dezena == 0 ? 25 : (dezena - 1) / 4 + 1;
    }

    /** Lotto draws: one block per draw, its name and time, then the numbers drawn ("-" before the draw). */
    private static String formatLotto(ArrayList<String[]> draws, Calendar date) {
        StringBuilder sb = new StringBuilder();
        if (date != null)
            sb.append(Globals.dateToString(date, "dd/MM/yyyy")).append("\n");
        for (String[] d : draws) {
            sb.append("\n").append(d[0]).append("\n");
            sb.append(d[1].isEmpty() ? "-" : d[1].replace("-", " - ")).append("\n");
        }
        return sb.toString();
    }

    private static String[] draw(String name, Calendar date, String result) {
        return new String[]{date != null ? name + " " + Globals.dateToString(date, "HH:mm") : name, result == null ? "" : result.trim()};
    }

    public static String getFormattedSeninha(ArrayList<com.lanvitix.seninha.classes.RaffleInfo> raffles, Calendar date) {
        ArrayList<String[]> d = new ArrayList<>();
        if (raffles != null) for (com.lanvitix.seninha.classes.RaffleInfo r : raffles) d.add(draw(r.Name, r.Date, r.Result));
        return formatLotto(d, date);
    }

    public static String getFormattedQuininha(ArrayList<com.lanvitix.quininha.classes.RaffleInfo> raffles, Calendar date) {
        ArrayList<String[]> d = new ArrayList<>();
        if (raffles != null) for (com.lanvitix.quininha.classes.RaffleInfo r : raffles) d.add(draw(r.Name, r.Date, r.Result));
        return formatLotto(d, date);
    }

    public static String getFormattedLotinho(ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> raffles, Calendar date) {
        ArrayList<String[]> d = new ArrayList<>();
        if (raffles != null) for (com.lanvitix.lotinha.classes.RaffleInfo r : raffles) d.add(draw(r.Name, r.Date, r.Result));
        return formatLotto(d, date);
    }

    public static String getFormattedKeno20(ArrayList<com.lanvitix.keno20.classes.RaffleInfo> raffles, Calendar date) {
        ArrayList<String[]> d = new ArrayList<>();
        if (raffles != null) for (com.lanvitix.keno20.classes.RaffleInfo r : raffles) d.add(draw(r.Name, r.Date, r.Result));
        return formatLotto(d, date);
    }

    public static String getFormattedQuinaBr(ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> raffles, Calendar date) {
        ArrayList<String[]> d = new ArrayList<>();
        if (raffles != null) for (com.lanvitix.quinabr.classes.RaffleInfo r : raffles) d.add(draw(r.Name, r.Date, r.Result));
        return formatLotto(d, date);
    }
}
