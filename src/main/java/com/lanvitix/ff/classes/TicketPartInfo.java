/*
 * Holds one part of a ticket, converts it between JSON and objects, renders it as plain or HTML
 * text, and estimates its payout. arrayFromJson and fromJson build parts from a JSON array of JSON
 * strings and follow "children" into the nested Vales list; toJsonArray and toJson go the other
 * way. toString passes the part and then each of its Vales to getPartString. That method joins the
 * groups, prize and win strings, and the win string comes from calcPrize. calcPrize combines the
 * bet type's rules, the stake amounts and quoted values looked up in DataSource.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPartInfo {
	/**
	 * If fromJson meets a status code it does not know, the part keeps the default PENDING.
	 */
	public enum TicketPartStatus
	{
		PENDING,
		CANCELLED,
		WON,
		LOST,
		PAID,
		RETURNED
	}
	
	public int Id;
	public BetInfo BetType;
	public ArrayList<BetString> Bets;
	public String Prizes;
	public boolean IsPerBet=false;
	/**
	 * Up to three stake amounts. getPartString shows as many as BetType.Rules.Amounts allows,
	 * getBetValue adds all three, and calcPrize adds them or, for LGP, takes the largest.
	 */
	public float Value, Value2, Value3;
	public TicketPartStatus Status = TicketPartStatus.PENDING;
	
	/**
	 * Nested parts read from the "children" key. The field stays null when that key is absent, and
	 * toString and toJson check for that.
	 */
	public ArrayList<TicketPartInfo> Vales;
	
	/**
	 * Keyed by the keys of hunch_result. Each inner map holds "value", "SECO" and "1" to "10". The
	 * field stays null when the JSON has no hunch_result.
	 */
	public HashMap<String, HashMap<String, Float>> HunchResults;
	/**
	 * calcPrize returns this unchanged once Status is WON. It stays 0 when the JSON has no
	 * "return".
	 */
	public float Return;
	
	/**
	 * Each array element must be a JSON object encoded as a string, because getString is used. An
	 * empty array gives an empty list.
	 */
	public static ArrayList<TicketPartInfo> arrayFromJson (String jsonString) throws JSONException {
		ArrayList<TicketPartInfo> ret = new ArrayList<>();
		JSONArray hunches = new JSONArray (jsonString);
		for (int i=0; i < hunches.length(); i++) {
			ret.add(TicketPartInfo.fromJson(hunches.getString(i)));
		}
		return ret;
	}
	
	private static TicketPartInfo fromJson (String jsonString) throws JSONException {
		JSONObject json = new JSONObject (jsonString);
		TicketPartInfo ticketPart = new TicketPartInfo();
		
		ticketPart.Id = json.getInt("id");
		// An embedded bet_info takes precedence over looking up the bet type by its prefix.
		if (json.has("bet_info")) {
			ticketPart.BetType = BetInfo.fromJson(json.getString("bet_info"));
		} else {
			ticketPart.BetType = DataSource.getBetTypeByPrefix(json.getString("bet_type"));
		}
		ticketPart.Prizes = json.getString("prizes");
		ticketPart.Value = (float) json.getDouble("amount");
		ticketPart.Value2 = (float) json.getDouble("amount2");
		ticketPart.Value3 = (float) json.getDouble("amount3");
		if (json.has("return")) {
			ticketPart.Return = (float) json.getDouble("return");
		}
		String [] betStrings = json.getString("bets").split("\\|");
		String [] bdos = null;
		ticketPart.Bets = new ArrayList<>();
		// BDO values are read only for 4tes. When bet_type is missing, the bet type's own prefix
		// is compared instead. If both bdos and bdo are present, bdo wins because it is read
		// second.
		if (json.has("bdos") && json.optString("bet_type", ticketPart.BetType.Prefix).equals("4tes")) {
			bdos = json.getString("bdos").split("\\|");
		}
		if (json.has("bdo") && json.optString("bet_type", ticketPart.BetType.Prefix).equals("4tes")) {
			bdos = json.getString("bdo").split("\\|");
		}
		// Each pipe-separated bet becomes a BetString built with the bet type's rules. bdos is
		// indexed in step with betStrings, so it needs at least as many entries.
		for (int i=0; i < betStrings.length; i++) {
			BetString bs = new BetString();
			bs.setRules(ticketPart.BetType.Rules);
			bs.setString(betStrings[i]);
			bs.close();
			if (bdos != null) {
				bs.BDO = bdos[i];
			}
			ticketPart.Bets.add(bs);
		}
		ticketPart.IsPerBet = json.getInt("is_per_bet") == 1;
		switch (json.getInt("status")) {
			case -2:
				ticketPart.Status = TicketPartStatus.CANCELLED;
				break;
			case -1:
				ticketPart.Status = TicketPartStatus.LOST;
				break;
			case 0:
				ticketPart.Status = TicketPartStatus.PENDING;
				break;
			case 1:
				ticketPart.Status = TicketPartStatus.WON;
				break;
			case 2:
				ticketPart.Status = TicketPartStatus.PAID;
				break;
			case 3:
				ticketPart.Status = TicketPartStatus.RETURNED;
				break;
		}
		// "children" holds a JSON-array string that is parsed recursively, so Vales can nest to
		// any depth.
		if (json.has("children")) {
			ticketPart.Vales = TicketPartInfo.arrayFromJson(json.getString("children"));
		}
		if (json.has("hunch_result")) {
			ticketPart.HunchResults = new HashMap<>();
			JSONObject hr = new JSONObject (json.getString("hunch_result"));
			for (Iterator<String> iter = hr.keys(); iter.hasNext();) {
				String key = iter.next();
				// A malformed entry is logged and skipped. Its map was already stored, so that
				// entry may stay partly filled.
				try {
					HashMap<String, Float> innerHr = new HashMap<>();
					ticketPart.HunchResults.put(key, innerHr);
					JSONObject thisHr = hr.getJSONObject(key);
					innerHr.put("value", (float) thisHr.getDouble("value"));
					JSONObject sortResults = thisHr.getJSONObject("sort_results");
					innerHr.put("SECO", (float) sortResults.getDouble("SECO"));
					innerHr.put("1", (float) sortResults.getDouble("1"));
					innerHr.put("2", (float) sortResults.getDouble("2"));
					innerHr.put("3", (float) sortResults.getDouble("3"));
					innerHr.put("4", (float) sortResults.getDouble("4"));
					innerHr.put("5", (float) sortResults.getDouble("5"));
					innerHr.put("6", (float) sortResults.getDouble("6"));
					innerHr.put("7", (float) sortResults.getDouble("7"));
					innerHr.put("8", (float) sortResults.getDouble("8"));
					innerHr.put("9", (float) sortResults.getDouble("9"));
					innerHr.put("10", (float) sortResults.getDouble("10"));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return ticketPart;
	}
	
	/**
	 * Bets are joined with a trailing pipe, e.g. "12" and "34" give "12|34|". Java's split drops
	 * the trailing empty entry when fromJson reads it back. bet_type is written in place of
	 * bet_info, and return and hunch_result are not written.
	 */
	private String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("id", Id);
		json.put("bet_type", BetType.Prefix);
		String bets = "";
		for (BetString b : Bets) {
			bets += b.getRaw() +"|";
		}
		json.put("bets", bets);
		json.put("prizes", Prizes);
		json.put("is_per_bet", IsPerBet ? "1" : "0");
		json.put("amount", Value);
		json.put("amount2", Value2);
		json.put("amount3", Value3);
		
		// Status is written with the same codes fromJson reads (-2 to 3).
		json.put("status", statusCode(Status));
		
		if (Vales != null) {
			json.put("children", toJsonArray(Vales));
		}
		
		return json.toString();
	}
	
	/**
	 * Every status not listed, which here is only PENDING, maps to 0.
	 */
	private static int statusCode(TicketPartStatus s) {
		switch (s) {
			case CANCELLED: return -2;
			case LOST: return -1;
			case WON: return 1;
			case PAID: return 2;
			case RETURNED: return 3;
			default: return 0;
		}
	}
	
	public static JSONArray toJsonArray(ArrayList<TicketPartInfo> vales) throws JSONException {
		JSONArray j = new JSONArray();
		for (TicketPartInfo t : vales) {
			j.put(t.toJson());
		}
		return j;
	}
	
	/**
	 * With IsPerBet, the sum of the three amounts is charged per bet, e.g. 1 + 0.5 + 0 over 4 bets
	 * gives 6. Otherwise the sum is the total.
	 */
	public float getBetValue() {
		if (!IsPerBet) return Value + Value2 + Value3;
		return (Value+Value2+Value3) * Bets.size();
	}
	
	public String toString(boolean html)
	{
		String ret = getPartString(this, html, false);
		if (Vales != null) {
			for (TicketPartInfo vale : Vales) {
				ret += getPartString(vale, html, true);
			}
		}
		return ret;
	}

	/**
	 * Builds a header from the prefix and name, then the groups (main part only), the prizes, the
	 * stake amounts unless the rules are free, and finally the win line. With html, newlines
	 * become <br/> and the header is bold.
	 */
	private static String getPartString(TicketPartInfo t, boolean html, boolean isVale) {
		String ret = "";
		String newLine = "\n";
		String prefix_1 = "";
		String prefix_2 = "";
		
		if (html)
		{
			newLine = "<br/>"; 
			prefix_1 = "<b>"; prefix_2 = "</b>";
		}
		
		ret += (isVale ? newLine : "") + prefix_1 + (isVale ? "Vale " : "") + t.BetType.Prefix + " - " + (isVale ? "Vale " : "") + t.BetType.Name + prefix_2 + newLine;
		if (!isVale)
			ret += t.getGroupsString().replace("\n", newLine) + newLine;
		ret += t.getPrizeString().replace("\n", newLine) + newLine;
		if (!t.BetType.Rules.IsFree)
		{
			// Amounts are printed highest index first. Value3 appears only with three amounts and
			// Value2 with two or more. Value comes last, tagged (C) when per bet or (T) when a
			// total.
			if (t.BetType.Rules.Amounts == 3)
			{
				ret += "(FR)" + Globals.floatToCurrencyString(t.Value3) + " ";
			}
			if (t.BetType.Rules.Amounts >= 2)
			{
				if ("LGP".equals(t.BetType.Prefix))
					ret += "(P)" + Globals.floatToCurrencyString(t.Value2) + " ";
				else
					ret += "(M)" + Globals.floatToCurrencyString(t.Value2) + " ";
			}
			if ("LGP".equals(t.BetType.Prefix))
			{
				ret += "(G)";
			} else if (t.BetType.Rules.Amounts == 3){
				ret += "(FU)";
			}
			ret += Globals.floatToCurrencyString(t.Value) + (t.IsPerBet ? "(C)" : "(T)") + newLine;
		}
		ret += t.getWinString();
		
		return ret;
	}
	
	private String getWinString()
	{
		// LOST shows zero, and WON and PAID show calcPrize as the prize. Every other status shows
		// calcPrize as a possible gain.
		switch (Status) {
			case LOST:
				return "Prêmio: 0,00";

			case WON:
			case PAID:
				return "Prêmio: " + Globals.floatToCurrencyString(calcPrize());
			default:
				return "Possível ganho: " + Globals.floatToCurrencyString(calcPrize());
		}
	}
	
	/**
	 * Each character of a bet's formatted text is passed to translateDigit and the results are
	 * joined with spaces. A non-digit character gives an empty name. Bets are separated by commas,
	 * and a bet with a BDO adds its own line.
	 */
	private String getGroupsString ()
	{
		String ret = "";
		for (BetString bet : Bets)
		{
			String newret = bet.getFormatted();
			String outs = "";
			for (int i=0; i < newret.length(); i++)
			{
				String number = String.valueOf(newret.charAt(i));
				outs += translateDigit(number);
				if (i < newret.length()-1) outs+= " ";
			}
			ret += outs + ",";
			if (bet.BDO != null) {
				ret += "\nBola ouro: " + translateDigit(bet.BDO) + "\n";
			}
		}
		// Only one trailing comma or dash is removed before trimming.
		if (ret.endsWith(",") || ret.endsWith("-"))
		{
			ret = ret.substring(0, ret.length()-1);
			ret = ret.trim();
		}
		
		return ret;
	}
	
	public static String translateDigit(String number)
	{
		switch (number)
		{
		case "0": return "Coréia do Sul";
		case "1": return "Paraguai"; 
		case "2": return "Argentina";
		case "3": return "Colômbia";
		case "4": return "Uruguai";
		case "5": return "Brasil";
		case "6": return "Bolívia";
		case "7": return "Inglaterra";
		case "8": return "Chile";
		case "9": return "Alemanha";
		default: return "";
		}
	}
	
	private String getPrizeString()
	{
		return Prizes;
	}

	/**
	 * For a WON part, Return is used unchanged. Otherwise the estimate starts from the bet type's
	 * prize, or the 1e2e3e4e5 variant's value when one exists. It then divides by a combination
	 * count for grouped types, scales by the stake, and spreads the result over extra bets and
	 * chosen prizes.
	 */
	public float calcPrize() {
		if (Status == TicketPartStatus.WON)
		{
			return Return;
		}

		float basePrize = BetType.Prize;
		if ("1e2e3e4e5".equals(Prizes))
		{
			BetVariation bv = DataSource.getBetVariant("1e2e3e4e5", BetType.Prefix);
			if (bv != null) basePrize = bv.Value;
		}
		float prize = 0;
		float prize2 = 0;
		// A quoted bet can only raise the prize to qh.Value percent of the base. A bet without a
		// quote resets the prize to the base, so the order of the bets matters.
		for (BetString bet : Bets)
		{
			QuotedHunch qh = DataSource.getQuotedHunch(bet.getRaw(), BetType.Prefix);
			if (qh != null)
			{
				if ((qh.Value/100)*basePrize > prize)
				{
					prize = (qh.Value/100)*basePrize;
					prize2 = (qh.Value/100)*prize2;
				}
			} else {
				prize = basePrize;
				prize2 = 0;
			}
		}

		if (!BetType.Rules.IsFree) {
			float divisor = 1;
			float divisor2 = 1;

			// The divisor is chosen by the smallest group count among the bets and equals the
			// number of 3-of-n picks, e.g. 5 groups give 10. Counts outside 4 to 10 leave the
			// divisor at 1.
			if ("TGC".equals(BetType.Prefix) || "TDC".equals(BetType.Prefix) || "TFF".equals(BetType.Prefix)) {
				int minLen = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					int g = bet.getGroupCount();
					if (minLen > g)
						minLen = g;
				}
				switch (minLen) {
					case 4:
						divisor = 4;
						break;
					case 5:
						divisor = 10;
						break;
					case 6:
						divisor = 20;
						break;
					case 7:
						divisor = 35;
						break;
					case 8:
						divisor = 56;
						break;
					case 9:
						divisor = 84;
						break;
					case 10:
						divisor = 120;
						break;
				}
			}
			// Same scheme with 4-of-n picks, e.g. 6 groups give 15 and 10 groups give 210.
			if ("QGC".equals(BetType.Prefix)) {
				int minLen = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					int g = bet.getGroupCount();
					if (minLen > g)
						minLen = g;
				}
				switch (minLen) {
					case 5:
						divisor = 5;
						break;
					case 6:
						divisor = 15;
						break;
					case 7:
						divisor = 35;
						break;
					case 8:
						divisor = 70;
						break;
					case 9:
						divisor = 126;
						break;
					case 10:
						divisor = 210;
						break;
				}
			}
			// Same scheme with 2-of-n picks, e.g. 4 groups give 6 and 10 groups give 45.
			if ("DGC".equals(BetType.Prefix) || "DDC".equals(BetType.Prefix) || "DFF".equals(BetType.Prefix)) {
				int minLen = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					int g = bet.getGroupCount();
					if (minLen > g)
						minLen = g;
				}
				switch (minLen) {
					case 3:
						divisor = 3;
						break;
					case 4:
						divisor = 6;
						break;
					case 5:
						divisor = 10;
						break;
					case 6:
						divisor = 15;
						break;
					case 7:
						divisor = 21;
						break;
					case 8:
						divisor = 28;
						break;
					case 9:
						divisor = 36;
						break;
					case 10:
						divisor = 45;
						break;
				}
			}
			// Keeps the smallest milhar divider and the smallest centena divider over all bets.
			// These become the separate divisors of prize and prize2.
			if ("MCC".equals(BetType.Prefix)) {
				int minCentenaDivider = Integer.MAX_VALUE;
				int minMilharDivider = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					Integer[] groupTypes = MathHelper.countGroups(bet.getRaw());
					String allGroups = MathHelper.getTableIndexString(bet.getRaw().length(), new ArrayList<>(Arrays.asList(groupTypes)));
					int mcc = MathHelper.getMilharDivider(allGroups);
					if (mcc < minMilharDivider) minMilharDivider = mcc;
					String raw = bet.getRaw();
					groupTypes = MathHelper.countGroups(raw);
					allGroups = MathHelper.getTableIndexString(raw.length(), new ArrayList<>(Arrays.asList(groupTypes)));
					mcc = MathHelper.getCentenaDivider(allGroups);
					if (mcc < minCentenaDivider) minCentenaDivider = mcc;
				}
				divisor = minMilharDivider;
				divisor2 = minCentenaDivider;
			} else if ("MM".equals(BetType.Prefix)) {
				// the divider of the last bet is used
				int milharDivider = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					Integer[] groupTypes = MathHelper.countGroups(bet.getRaw());
					String allGroups = MathHelper.getTableIndexString(bet.getRaw().length(), new ArrayList<>(Arrays.asList(groupTypes)));
					milharDivider = MathHelper.getMilharDivider(allGroups);
				}
				divisor = milharDivider;
			} else if ("CC".equals(BetType.Prefix)) {
				int minCentenaDivider = Integer.MAX_VALUE;
				for (BetString bet : Bets) {
					// Counts each digit 0 to 9 in the raw bet. parseInt throws on any non-digit
					// character.
					Integer [] count = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					for (char c : bet.getRaw().toCharArray())
					{
						count[Integer.parseInt(String.valueOf(c))]++;
					}
					String allGroups = MathHelper.getTableIndexString(bet.getRaw().length(), new ArrayList<>(Arrays.asList(count)));
					int mcc = MathHelper.getCentenaDivider(allGroups);
					if (mcc < minCentenaDivider) minCentenaDivider = mcc;
				}
				divisor = minCentenaDivider;
			}

			if ("LGP".equals(BetType.Prefix)) {
				float maxValue = Value;
				if (Value2 > maxValue) {
					maxValue = Value2;
				}
				if (Value3 > maxValue) {
					maxValue = Value3;
				}
				prize = prize * maxValue;
			} else {
				prize = prize * (Value + Value2 + Value3);
				prize2 = prize2 * (Value + Value2 + Value3);
			}
			// For a total stake, the prize is spread over the bets beyond the minimum, e.g. 5 bets
			// with MinBetStrings 3 divide by 3.
			if (!IsPerBet) {
				prize = prize / ((float) (Bets.size() - BetType.Rules.MinBetStrings + 1));
				prize2 = prize2 / ((float) (Bets.size() - BetType.Rules.MinBetStrings + 1));
			}
			if (!Prizes.equals("SECO")) {
				// Half the prize is kept and that half is shared again over the prize names after
				// "SECOe". For example, "SECOe1e2" splits "1e2" into 2 names, so 100 becomes 50 +
				// 25 = 75.
				if (Prizes.startsWith("SECOe1")) {
					String[] prs = Prizes.substring(5).split("e");
					prize = prize / 2;
					prize = prize + (prize / prs.length);
					prize2 = prize2 / 2;
					prize2 = prize2 + (prize2 / prs.length);
				} else if (Prizes.startsWith("SECO")) {
					prize = prize / 2;
					prize2 = prize2 / 2;
				} else if ("TG".equals(BetType.Prefix)) {
					// TG and DG divide by MathHelper.combination of the prize count with 3 or 2.
					int comb = MathHelper.combination(Prizes.split("e").length, 3);
					prize = prize / comb;
				} else if ("DG".equals(BetType.Prefix)) {
					int comb = MathHelper.combination(Prizes.split("e").length, 2);
					prize = prize / comb;
				} else if (BetType.Prefix.startsWith("MC")) {
					int ppl = Prizes.split("e").length;
					// Seven prizes when the maximum possible sort is 7 divide prize by 6 and
					// prize2 by 7. Otherwise both are divided by the prizes beyond MinPrizes.
					if (DataSource.getMaxPossibleSort() == 7 && ppl == 7)
					{
						prize = prize / 6;
						prize2 = prize2 / 7;
					} else {
						prize = prize / ((float) (ppl - BetType.Rules.MinPrizes + 1));
						prize2 = prize2 / ((float) (ppl - BetType.Rules.MinPrizes + 1));
					}
				} else if (BetType.Rules.FixedPrizes.size() == 0) {
					prize = prize / ((float) (Prizes.split("e").length - BetType.Rules.MinPrizes + 1));
					prize2 = prize2 / ((float) (Prizes.split("e").length - BetType.Rules.MinPrizes + 1));
				}
			}
			// MC types add the prize2 share under its own divisor. Free bet types return the prize
			// without stake scaling or division.
			if (BetType.Prefix.startsWith("MC"))
				return (prize/divisor)+(prize2/divisor2);

			return prize/divisor;
		}
		return prize;
	}

	/**
	 * Returns the highest numeric prize in Prizes and never less than 1. SECO counts as 0, e.g.
	 * "SECOe3e5" gives 5. Any other non-numeric token makes parseInt throw.
	 */
	public int getMaxPrize() {
		int max = 1;

		String [] p = Prizes.split("e");
		for (String s : p) {
			int c = s.equals("SECO") ? 0 : Integer.parseInt(s);
			if (c > max) max = c;
		}

		return max;
	}

	public float getReturn() {
		return 0;
	}


}
