package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user (or admin, or picker) as the server returns it on login and on every tick.
 * GroupId: 2 agent, 5 manager, 14 online client, 16 online agent. Status 1 = maintenance.
 */
public class UserInfo {
    public int Id;
    public String Username;
    public int GroupId;
    public int PasswordGroupId;
    public int Status;
    public RegionInfo Region;
    public float Balance;
    public boolean ShowUserBalance;
    public boolean IsTestUser;
    public boolean CanSeeClients;
    public CurrencyInfo Currency = new CurrencyInfo();
    public float minBet;

    public static UserInfo fromJson(String json) throws JSONException {
        return fromJson(new JSONObject(json));
    }

    /** id and username are required; the other keys are optional. */
    public static UserInfo fromJson(JSONObject o) throws JSONException {
        UserInfo u = new UserInfo();
        u.Id = o.getInt("id");
        u.Username = o.getString("username");
        u.GroupId = o.optInt("group_id");
        // Without password_group_id the password group follows the user's group, so it defaults to
        // GroupId rather than 0.
        u.PasswordGroupId = o.optInt("password_group_id", u.GroupId);
        u.Status = o.optInt("status");
        if (o.has("region"))
            u.Region = RegionInfo.fromJson(o.getString("region"));
        // Balance and minimum bet arrive as doubles and are narrowed to float; a missing key gives
        // 0.
        u.Balance = (float) o.optDouble("balance", 0);
        // These flags are true only for the value 1; a missing key or any other number gives
        // false.
        u.ShowUserBalance = o.optInt("show_user_balance") == 1;
        u.IsTestUser = o.optInt("is_test_user") == 1;
        u.CanSeeClients = o.optInt("can_see_clients") == 1;
        u.Currency = CurrencyInfo.fromJson(o.optJSONObject("currency"));
        u.minBet = (float) o.optDouble("min_bet", 0);
        return u;
    }
}
