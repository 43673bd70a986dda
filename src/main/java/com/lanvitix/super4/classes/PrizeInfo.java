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
        if (json.has("bola5")) p.Bola5PrizeInfo = com.lanvitix.quininha.classes.PrizeInfo.arrayFromJson(json.getString("bola5"));
        if (json.has("bola6")) p.Bola6PrizeInfo = com.lanvitix.seninha.classes.PrizeInfo.arrayFromJson(json.getString("bola6"));
        if (json.has("keno20")) p.Keno20PrizeInfo = com.lanvitix.keno20.classes.PrizeInfo.arrayFromJson(json.getString("keno20"));
        if (json.has("lot")) p.LotPrizeInfo = com.lanvitix.lotinha.classes.PrizeInfo.arrayFromJson(json.getString("lot"));
        return p;
    }
}
