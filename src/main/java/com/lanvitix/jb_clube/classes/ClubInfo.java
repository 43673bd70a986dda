/*
 * Parses a club's configuration from server JSON. First it unwraps a "clubes_jb" object, or a
 * "data" value that is an object. Then it reads id, name and number, a base URL, and three minimum
 * app versions as integers. Each game section present (sena, quina and the others) is parsed
 * recursively into its own ClubInfo by the same method.
 */
package com.lanvitix.jb_clube.classes;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String Name;
    public String Number;
    public String BaseUrl;
    public ClubInfo Sena;
    public ClubInfo Quina;
    public ClubInfo Lotinho;
    public ClubInfo Keno20;
    public ClubInfo QuinaBr;
    public ClubInfo FutebolFacil;
    public int MinAppVersion = 0;  // Versão mínima principal
    public int MinAppVersion2 = 0; // Versão mínima secundária
    public int MinAppVersion3 = 0; // Versão mínima terciária

    public static ClubInfo fromJson(String json) throws JSONException {
        ClubInfo club = new ClubInfo();

        JSONObject obj = new JSONObject(json);

        if (obj.has("clubes_jb")) {
            obj = obj.getJSONObject("clubes_jb");
        } else if (obj.has("data")) {
            // A "data" value that is not an object, such as an array, leaves the top-level object
            // in use.
            if (obj.get("data") instanceof JSONObject) {
                obj = obj.getJSONObject("data");
            }
        }

        club.Id = obj.getInt("id");
        club.Name = obj.getString("name");
        club.Number = obj.getString("number");

        // url is preferred over branchName; if neither is present, BaseUrl stays null.
        if (obj.has("url")) {
            club.BaseUrl = obj.getString("url");
        } else if (obj.has("branchName")) {
            club.BaseUrl = obj.getString("branchName");
        }

        // Carregar versões mínimas do JSON (3 níveis)
        // Carregar versões uma por uma com valores padrão
        club.MinAppVersion = parseVersion(obj.optString("min_app_version", "0"));
        club.MinAppVersion2 = parseVersion(obj.optString("min_app_version2", "0"));
        club.MinAppVersion3 = parseVersion(obj.optString("min_app_version3", "0"));

        // Log para depuração
        Log.d("ClubInfo", "Clube " + club.Number + " - MinAppVersion: " + club.MinAppVersion +
                ", MinAppVersion2: " + club.MinAppVersion2 + ", MinAppVersion3: " + club.MinAppVersion3);

        // Each nested section goes through the same unwrapping and version parsing, so it can
        // carry its own minimum versions.
        if (obj.has("sena"))
            club.Sena = fromJson(obj.getString("sena"));
        if (obj.has("quina"))
            club.Quina = fromJson(obj.getString("quina"));
        if (obj.has("lotinho"))
            club.Lotinho = fromJson(obj.getString("lotinho"));
        if (obj.has("keno20"))
            club.Keno20 = fromJson(obj.getString("keno20"));
        if (obj.has("quinabr"))
            club.QuinaBr = fromJson(obj.getString("quinabr"));
        if (obj.has("ff"))
            club.FutebolFacil = fromJson(obj.getString("ff"));
        return club;
    }

    /**
     * Helper method to safely parse a version string to an integer.
     * Removes all non-numeric characters (like dots and 'v' prefix) before parsing.
     */
    private static int parseVersion(String versionStr) {
        if (versionStr == null || versionStr.isEmpty()) {
            return 0;
        }
        try {
            // Remove all non-numeric characters
            String numericOnly = versionStr.replaceAll("[^0-9]", "");
            // Strings with no digits at all, such as "beta", give 0.
            if (numericOnly.isEmpty()) {
                return 0;
            }
            // All digits are joined, so "v2.1.3" becomes 213. A digit string too large for an int
            // makes parseInt throw, and the catch turns that into 0.
            return Integer.parseInt(numericOnly);
        } catch (Exception e) {
            return 0;
        }
    }
}
