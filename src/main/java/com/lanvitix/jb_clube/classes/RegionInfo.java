/*
 * Holds one region's settings as parsed from a server JSON object: limits, expiry values, per-game
 * availability flags, maximum prizes, and per-game ticket header and footer texts. fromJson fills
 * a new instance. Keys read with plain getters are required and throw JSONException when absent,
 * while keys checked with has() are optional and keep the field's default. An availability flag
 * becomes true only when its number is exactly 1.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfo {
    public int Id;
    public String Name;
    public String TicketHeader, TicketFooter;
    /**
     * Read from max_free_prize as a double and narrowed to float.
     */
    public float FreeBetThreshold;
    public float MaxBet;
    /**
     * Copied as-is from min_to_cancel.
     */
    public int TicketCancelExpiration;
    /**
     * Read from max_via.
     */
    public int MaxTicketVias;
    /**
     * Copied as-is from days_to_reclaim.
     */
    public int PrizeClaimExpiration;
    /**
     * Stays 0 when the JSON has no zoo_set.
     */
    public int ZooSet = 0;

    /**
     * All flags default to true, but fromJson overwrites most of them unconditionally; only
     * Super4, FutebolFacil, QuinaBr and Cacada keep true when their key is missing.
     */
    public boolean SeninhaAvailable = true;
    public boolean QuininhaAvailable = true;
    public boolean JBAvailable = true;
    public boolean SportsAvailable = true;
    public boolean Keno20Available = true;
    public boolean BingoAvailable = true;
    public boolean LotinhaAvailable = true;
    /**
     * Set from the bolao key.
     */
    public boolean RifaAvailable = true;
    public boolean QuinaBrAvailable = true;
    public boolean FutebolFacilAvailable = true;
    public boolean Super4Available = true;
    /**
     * Set from the app1 key.
     */
    public boolean CacadaAvailable = true;

    public boolean EnableWinnerTickets = true;

    /**
     * Read from instant_max_prize; stays 0 when that key is absent.
     */
    public int InstantMaxSort = 0;
    public float InstantLimit = 0;
    /**
     * Null when printer_logo_url is absent.
     */
    public String PrinterLogoUrl;

    /**
     * Empty rather than null when the suffix key is missing or holds JSON null.
     */
    public String SportsAppSuffix = "";

    /**
     * Each maximum prize stays 0 when its key is absent.
     */
    public float SenaMaxPrize;
    public float QuinaMaxPrize;
    /**
     * Read from lotinho_max_prize, while its header and footer come from lotinha_ticket_header and
     * lotinha_ticket_footer.
     */
    public float LotinhoMaxPrize;
    public float KenoMaxPrize;
    public float BolaoMaxPrize;
    public float QuinaBrMaxPrize;
    public float FutebolFacilMaxPrize;

    /**
     * Per-game headers and footers stay null when their key is absent, unlike the region-wide
     * TicketHeader and TicketFooter, which are required.
     */
    public String SenaTicketHeader;
    public String SenaTicketFooter;
    public String QuinaTicketHeader;
    public String QuinaTicketFooter;
    public String LotinhoTicketHeader;
    public String LotinhoTicketFooter;
    public String KenoTicketHeader;
    public String KenoTicketFooter;
    public String BolaoTicketHeader;
    public String BolaoTicketFooter;
    public String QuinaBrTicketHeader;
    public String QuinaBrTicketFooter;
    public String FutebolFacilTicketHeader;
    public String FutebolFacilTicketFooter;
    public String Super4TicketHeader;
    public String Super4TicketFooter;

    /**
     * Throws JSONException for malformed text, a missing required key, or a value that cannot be
     * coerced to the requested type.
     */
    static RegionInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);

        RegionInfo info = new RegionInfo();

        info.Id = object.getInt("id");
        info.Name = object.getString("name");
        info.TicketHeader = object.getString("ticket_header");
        info.TicketFooter = object.getString("ticket_footer");
        info.FreeBetThreshold = (float) object.getDouble("max_free_prize");
        info.MaxBet = (float) object.getDouble("max_bet");
        info.TicketCancelExpiration = object.getInt("min_to_cancel");
        info.MaxTicketVias = object.getInt("max_via");
        info.PrizeClaimExpiration = object.getInt("days_to_reclaim");
        if (object.has("zoo_set")) info.ZooSet = object.getInt("zoo_set");
        // Any number other than 1, such as 0 or 2, marks the game unavailable.
        info.SeninhaAvailable = object.getInt("sena") == 1;
        info.QuininhaAvailable = object.getInt("quina") == 1;
        info.JBAvailable = object.getInt("jb") == 1;

        info.SportsAvailable = object.getInt("sports") == 1;
        info.Keno20Available = object.getInt("keno") == 1;
        info.BingoAvailable = object.getInt("bingo") == 1;
        info.LotinhaAvailable = object.getInt("lotinha") == 1;

        if (object.has("super4")) info.Super4Available = object.getInt("super4") == 1;

        // The Rifa flag is driven by the bolao key.
        info.RifaAvailable = object.getInt("bolao") == 1;

        if (object.has("ff")) info.FutebolFacilAvailable = object.getInt("ff") == 1;
        if (object.has("quinabr")) info.QuinaBrAvailable = object.getInt("quinabr") == 1;
        if (object.has("app1")) info.CacadaAvailable = object.getInt("app1") == 1;

        // Required: a missing app_enable_winner_tickets aborts the whole parse.
        info.EnableWinnerTickets = object.getInt("app_enable_winner_tickets") == 1;

        if (object.has("instant_max_prize")) info.InstantMaxSort = object.getInt("instant_max_prize");
        if (object.has("instant_limit")) info.InstantLimit = (float) object.getDouble("instant_limit");

        if (object.has("printer_logo_url")) info.PrinterLogoUrl = object.getString("printer_logo_url");

        if (object.has("sports_suffix")) {
            info.SportsAppSuffix = object.getString("sports_suffix");
            // getString returns the text "null" for a JSON null value, so that case is mapped back
            // to an empty string.
            if ("null".equals(info.SportsAppSuffix)) info.SportsAppSuffix = "";
        }

        // Prizes are read with getInt, so a fractional JSON value is truncated before it widens to
        // float; for example, 1500.75 becomes 1500.0.
        if (object.has("sena_max_prize")) info.SenaMaxPrize = object.getInt("sena_max_prize");
        if (object.has("quina_max_prize")) info.QuinaMaxPrize = object.getInt("quina_max_prize");
        if (object.has("lotinho_max_prize")) info.LotinhoMaxPrize = object.getInt("lotinho_max_prize");
        if (object.has("keno_max_prize")) info.KenoMaxPrize = object.getInt("keno_max_prize");
        if (object.has("bolao_max_prize")) info.BolaoMaxPrize = object.getInt("bolao_max_prize");
        if (object.has("quinabr_max_prize")) info.QuinaBrMaxPrize = object.getInt("quinabr_max_prize");
        if (object.has("futebol_facil_max_prize")) info.FutebolFacilMaxPrize = object.getInt("futebol_facil_max_prize");

        if (object.has("sena_ticket_header")) info.SenaTicketHeader = object.getString("sena_ticket_header");
        if (object.has("sena_ticket_footer")) info.SenaTicketFooter = object.getString("sena_ticket_footer");
        if (object.has("quina_ticket_header")) info.QuinaTicketHeader = object.getString("quina_ticket_header");
        if (object.has("quina_ticket_footer")) info.QuinaTicketFooter = object.getString("quina_ticket_footer");
        if (object.has("lotinha_ticket_header")) info.LotinhoTicketHeader = object.getString("lotinha_ticket_header");
        if (object.has("lotinha_ticket_footer")) info.LotinhoTicketFooter = object.getString("lotinha_ticket_footer");
        if (object.has("keno_ticket_header")) info.KenoTicketHeader = object.getString("keno_ticket_header");
        if (object.has("keno_ticket_footer")) info.KenoTicketFooter = object.getString("keno_ticket_footer");
        if (object.has("bolao_ticket_header")) info.BolaoTicketHeader = object.getString("bolao_ticket_header");
        if (object.has("bolao_ticket_footer")) info.BolaoTicketFooter = object.getString("bolao_ticket_footer");
        if (object.has("quinabr_ticket_header")) info.QuinaBrTicketHeader = object.getString("quinabr_ticket_header");
        if (object.has("quinabr_ticket_footer")) info.QuinaBrTicketFooter = object.getString("quinabr_ticket_footer");
        if (object.has("futebol_facil_ticket_header")) info.FutebolFacilTicketHeader = object.getString("futebol_facil_ticket_header");
        if (object.has("futebol_facil_ticket_footer")) info.FutebolFacilTicketFooter = object.getString("futebol_facil_ticket_footer");
        if (object.has("super4_ticket_header")) info.Super4TicketHeader = object.getString("super4_ticket_header");
        if (object.has("super4_ticket_footer")) info.Super4TicketFooter = object.getString("super4_ticket_footer");

        return info;
    }
}
