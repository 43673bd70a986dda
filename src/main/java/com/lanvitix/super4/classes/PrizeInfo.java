/*
 * Parses the prize-table JSON into four per-game lists, and each list is handed to that game's own
 * PrizeInfo.arrayFromJson. A key missing from the JSON leaves its list empty, not null.
 */
package com.lanvitix.super4.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prize tables of the four games a Super4 ticket plays, one list per game ("?f=getPrizes").
 */
public class PrizeInfo {
    public ArrayList<com.lanvitix.quininha.classes.PrizeInfo> Bola5PrizeInfo = new ArrayList<>();
    public ArrayList<com.lanvitix.seninha.classes.PrizeInfo> Bola6PrizeInfo = new ArrayList<>();
    public ArrayList<com.lanvitix.keno20.classes.PrizeInfo> Keno20PrizeInfo = new ArrayList<>();
    public ArrayList<com.lanvitix.lotinha.classes.PrizeInfo> LotPrizeInfo = new ArrayList<>();

    public static PrizeInfo fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        PrizeInfo p = new PrizeInfo();
        // getString returns the nested value as JSON text, which the game's parser reads again. A
        // JSONException from any one list aborts the whole parse.
        if (json.has("bola5_prize_info")) p.Bola5PrizeInfo = com.lanvitix.quininha.classes.PrizeInfo.arrayFromJson(json.getString("bola5_prize_info"));
        if (json.has("bola6_prize_info")) p.Bola6PrizeInfo = com.lanvitix.seninha.classes.PrizeInfo.arrayFromJson(json.getString("bola6_prize_info"));
        if (json.has("keno20_prize_info")) p.Keno20PrizeInfo = com.lanvitix.keno20.classes.PrizeInfo.arrayFromJson(json.getString("keno20_prize_info"));
        if (json.has("lot_prize_info")) p.LotPrizeInfo = com.lanvitix.lotinha.classes.PrizeInfo.arrayFromJson(json.getString("lot_prize_info"));
        return p;
    }
}
