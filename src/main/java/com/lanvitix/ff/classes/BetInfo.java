/*
 * Turns the server's bet-type JSON into BetInfo records with public fields, and decides which bet
 * types may follow a given one. arrayFromJson reads each array element as text and hands it to
 * fromJson. getPossibleChildren looks up a fixed list of prefixes for the parent's prefix through
 * DataSource, then drops unknown and inactive types. getFreeBetInfo takes the "MB" type from
 * DataSource and builds a default one only when DataSource has none.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.classes.BetRules;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetInfo
{
	public String Name;
	public String Prefix;
	public int Id;
	/**
	 * Filled from the JSON key "value", narrowed from double to float.
	 */
	public float Prize;
	public BetRules Rules;
	/**
	 * Stays false when the JSON has no "active" key, so getPossibleChildren then leaves this type
	 * out.
	 */
	public boolean Active = false;

	/**
	 * Any element that fails to parse throws, and the whole list is lost rather than only that
	 * entry.
	 */
	static ArrayList<BetInfo> arrayFromJson(String rawData) throws JSONException {
		ArrayList<BetInfo> r = new ArrayList<>();
		JSONArray data = new JSONArray(rawData);
		for (int i = 0; i < data.length(); i++)
			r.add(fromJson(data.getString(i)));
		return r;
	}

	/**
	 * The keys id, name, prefix and value are required, and a missing one throws; a bad "rules"
	 * entry is caught below, and the record is returned without it.
	 */
	static BetInfo fromJson(String data) throws JSONException
	{
		JSONObject data2 = new JSONObject(data);
		BetInfo result = new BetInfo();
		result.Id = data2.getInt("id");
		result.Name = data2.getString("name");
		result.Prefix = data2.getString("prefix");
		result.Prize = (float) data2.getDouble("value");
		// Only the exact value 1 means active; 0, 2 or any other number gives false.
		if (data2.has("active")) result.Active = data2.getInt("active") == 1;
		// If the rules fail to parse, Rules is left null and the rest of the record is still
		// returned.
		try
		{
			result.Rules = BetRules.fromJson(data2.getString("rules"));
			// Set after parsing, so it overrides whatever BetRules.fromJson set: repeats inside a
			// hunch are allowed for every prefix except "LGP".
			result.Rules.InHunchRepeatingAllowed = !"LGP".equals(result.Prefix);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * With a null father, every active type from DataSource is offered; otherwise only the
	 * prefixes listed for the father's group are offered, in the order listed. A prefix that
	 * matches no branch gives an empty list.
	 */
	public static ArrayList<BetInfo> getPossibleChildren(BetInfo father)
	{
		ArrayList<BetInfo> result = new ArrayList<>();
		if (father == null) result = DataSource.getActiveBetTypes();
		else
		{
			// For example, a father with prefix "MC" looks up all 15 prefixes below, from "M"
			// through "U".
			if ("M".equals(father.Prefix) || "MC".equals(father.Prefix) ||
					"MCI".equals(father.Prefix) || "MM".equals(father.Prefix) || "MCC".equals(father.Prefix) ||
					"MI".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("M"));
				result.add(DataSource.getBetInfoByPrefix("MC"));
				result.add(DataSource.getBetInfoByPrefix("MCI"));
				result.add(DataSource.getBetInfoByPrefix("MI"));
				result.add(DataSource.getBetInfoByPrefix("C"));
				result.add(DataSource.getBetInfoByPrefix("CI"));
				result.add(DataSource.getBetInfoByPrefix("D"));
				result.add(DataSource.getBetInfoByPrefix("G"));
				result.add(DataSource.getBetInfoByPrefix("GC"));
				result.add(DataSource.getBetInfoByPrefix("DD"));
				result.add(DataSource.getBetInfoByPrefix("DG"));
				result.add(DataSource.getBetInfoByPrefix("MM"));
				result.add(DataSource.getBetInfoByPrefix("MCC"));
				result.add(DataSource.getBetInfoByPrefix("CC"));
				result.add(DataSource.getBetInfoByPrefix("U"));
			}
			else if ("C".equals(father.Prefix) || "CI".equals(father.Prefix) || "CC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("C"));
				result.add(DataSource.getBetInfoByPrefix("CI"));
				result.add(DataSource.getBetInfoByPrefix("D"));
				result.add(DataSource.getBetInfoByPrefix("G"));
				result.add(DataSource.getBetInfoByPrefix("CC"));
			}
			else if ("TG".equals(father.Prefix) || "TGC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("TG"));
				result.add(DataSource.getBetInfoByPrefix("TGC"));
				result.add(DataSource.getBetInfoByPrefix("DGC"));
			}
			else if ("DFF".equals(father.Prefix) || "DD".equals(father.Prefix) || "DDC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("DG"));
				result.add(DataSource.getBetInfoByPrefix("DGC"));
				result.add(DataSource.getBetInfoByPrefix("DD"));
				result.add(DataSource.getBetInfoByPrefix("DDC"));
				result.add(DataSource.getBetInfoByPrefix("DFF"));
			}
			else if ("TFF".equals(father.Prefix) || "TD".equals(father.Prefix) || "TDC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("DGC"));
				result.add(DataSource.getBetInfoByPrefix("TG"));
				result.add(DataSource.getBetInfoByPrefix("DDC"));
				result.add(DataSource.getBetInfoByPrefix("TD"));
				result.add(DataSource.getBetInfoByPrefix("TFF"));
				result.add(DataSource.getBetInfoByPrefix("TDC"));
			}
			else if ("PV".equals(father.Prefix) || "PVV".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("PV"));
				result.add(DataSource.getBetInfoByPrefix("PVV"));
				result.add(DataSource.getBetInfoByPrefix("GC"));
				result.add(DataSource.getBetInfoByPrefix("DD"));
				result.add(DataSource.getBetInfoByPrefix("DG"));
			}
			else if ("D".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("D"));
				result.add(DataSource.getBetInfoByPrefix("G"));
			}
			else if ("G".equals(father.Prefix))
				result.add(DataSource.getBetInfoByPrefix("G"));
			else if ("DG".equals(father.Prefix) || "DGC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("DG"));
				result.add(DataSource.getBetInfoByPrefix("DGC"));
				result.add(DataSource.getBetInfoByPrefix("GC"));
			}
			else if ("GC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("GC"));
				result.add(DataSource.getBetInfoByPrefix("DG"));
			}
			else if ("QG".equals(father.Prefix) || "QGC".equals(father.Prefix))
			{
				result.add(DataSource.getBetInfoByPrefix("QG"));
				result.add(DataSource.getBetInfoByPrefix("QGC"));
				result.add(DataSource.getBetInfoByPrefix("TGC"));
				result.add(DataSource.getBetInfoByPrefix("DGC"));
				result.add(DataSource.getBetInfoByPrefix("GC"));
			}
		}
		// Removes every null that a lookup returned for a prefix DataSource doesn't know. It must
		// run before the loop below, which reads betInfo.Active and would throw on a null.
		result.removeAll(Collections.singletonList(null));

		ArrayList<BetInfo> r = new ArrayList<>();

		for (BetInfo betInfo: result) {
			if (betInfo.Active) r.add(betInfo);
		}
		return r;
	}

	/**
	 * Uses the "MB" type from DataSource when it exists. Otherwise it builds a new default on each
	 * call: prize 300, one group of exactly 4, free, paying prizes 1 to 5. The default keeps Id 0
	 * and Active false.
	 */
	public static BetInfo getFreeBetInfo()
	{
		BetInfo result = DataSource.getBetTypeByPrefix("MB");
		if (result == null)
		{
			result = new BetInfo();
			result.Prize = 300f;
			result.Prefix = "MB";
			result.Name = "Milhar brinde";
			BetRules rules = new BetRules();
			rules.GroupSize = 4;
			rules.MinGroupSize = 4;
			rules.MaxGroupSize = 4;
			rules.MaxGroups = 1;
			rules.IsFree = true;
			rules.FixedPrizes = new ArrayList<>();
			rules.FixedPrizes.add(1);
			rules.FixedPrizes.add(2);
			rules.FixedPrizes.add(3);
			rules.FixedPrizes.add(4);
			rules.FixedPrizes.add(5);
			result.Rules = rules;
		}
		return result;
	}
}
