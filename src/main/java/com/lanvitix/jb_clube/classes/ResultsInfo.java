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

    public static ResultsInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ResultsInfo r = new ResultsInfo();
        if (o.has("date"))
            r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
        if (o.has("jb"))
            r.JB = RaffleInfo.arrayFromJson(o.getString("jb"));
        return r;
    }

    /** True when any draw of the day has a result. */
    public boolean hasAny() {
        return hasResult(JB);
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
}
