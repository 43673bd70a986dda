package com.lanvitix.jb_clube.classes;

import org.json.JSONObject;

/** The user's currency: Code (e.g. "BRL", "Gs") and Name (e.g. "R$"). */
public class CurrencyInfo {
    public String Code = "BRL";
    public String Name = "R$";

    static CurrencyInfo fromJson(JSONObject o) {
        CurrencyInfo c = new CurrencyInfo();
        // With a null object or missing keys, the defaults BRL and R$ are kept.
        if (o != null) {
            c.Code = o.optString("code", c.Code);
            c.Name = o.optString("name", c.Name);
        }
        return c;
    }
}
