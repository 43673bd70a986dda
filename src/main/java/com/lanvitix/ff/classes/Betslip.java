/*
 * Models a betting ticket: its hunch parts, the raffles it is placed on, its amounts and its
 * status. It converts to and from the server's JSON. getCurrent keeps one shared slip that is
 * being built. fromJson reads from and writes to DataSource: it replaces the global bet types when
 * "prizes" is present, and it resolves raffle ids through DataSource.Raffles, so raffles should be
 * loaded before tickets are parsed. Status travels as server codes through statusCode and the
 * switch in fromJson.
 */
package com.lanvitix.ff.classes;

import android.os.Handler;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip implements Serializable, Cloneable {
    public enum TicketStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST
    }

    /**
     * Shared slip under construction. clear() resets it in place instead of replacing it.
     */
    private static Betslip current=null;//the betslip being created
    public String AgentName;
    public Calendar mDate;
    public int UserId;
    public ArrayList<TicketPartInfo> Parts=new ArrayList<>();
    public float ServiceFee=0f;
    public float Return=0f;
    public float Amount=0f;
    public TicketStatus Status=TicketStatus.PENDING;
    public int PartCount=0;
    public String PlayerName="";
    public String PlayerPhone="";
    public Calendar DatePaid;
    public int Id;
    public boolean Paid=false;
    public ArrayList<RaffleInfo>Raffles=new ArrayList<>();
    public int PrintVia=1;
    public String Code;
    public int ParentId;
    public boolean Expired=false;
    public boolean IsInstant=false;
    public float InstantAmount=0;
    public Betslip Instant=null;

    public float NewUserBalance; //the updated user balance sent by the server

    /**
     * Created lazily on first use. UserId is taken from the logged-in user only at that moment.
     */
    public static Betslip getCurrent() {
        if(current==null) {
            current = new Betslip();
            current.Parts=new ArrayList<>();
            current.UserId= Globals.userInfo.Id;


        }
        return current;
    }

    /**
     * Also sets IsInstant as a side effect, to true when any raffle is instant. Only non-instant
     * raffle ids are sent, each followed by a dash: ids 4 and 7 give "4-7-". The amount sent is
     * the value for one raffle, not the total.
     */
    public String toJson() throws JSONException {
        JSONObject result=new JSONObject();
        result.put("id",Id);
        result.put("user_id",UserId);
        result.put("status",statusCode());
        if(mDate!=null)result.put("date", Globals.toMysqlDate(mDate));
        if(DatePaid!=null)result.put("date_paid", Globals.toMysqlDate(DatePaid));

        result.put("agent_name",Globals.userInfo.Username);


        IsInstant=false;
        String raffleIds="";
        for(RaffleInfo raffle:Raffles){
            if(!raffle.IsInstant)raffleIds+=raffle.Id+"-";
            else IsInstant=true;
        }

        result.put("raffle_id",raffleIds);
        result.put("amount",getSingleValue());
        result.put("parts",TicketPartInfo.toJsonArray(Parts));
        result.put("is_instant",IsInstant?"1":"0");
        result.put("instant_amount",InstantAmount);
        return result.toString();
    }

    public static ArrayList<Betslip> arrayFromJson(String jsonString) throws JSONException {

        ArrayList<Betslip> result=new ArrayList<>();
        JSONArray array=new JSONArray(jsonString);
        for (int i=0;i<array.length();i++){
            result.add(fromJson(array.getString(i)));

        }
        return result;
    }
    /**
     * The id comes from "ticket_id" when present, otherwise from "id". "user_id" and "status" are
     * required, and getInt throws JSONException when they are missing. "raffle_id" is also
     * required when "raffles" is absent.
     */
    public static Betslip fromJson(String jsonString) throws JSONException {
        JSONObject json=new JSONObject(jsonString);
        Betslip result = new Betslip();
        if(json.has("ticket_id")){
            result.Id=json.getInt("ticket_id");

        }else
        result.Id=json.getInt("id");
        // If "parent_id" is absent or unreadable, the ticket is treated as its own parent.
        try {
            result.ParentId=json.getInt("parent_id");
        }
        catch (Exception e) {result.ParentId=result.Id;
        }
        result.UserId=json.getInt("user_id");
        try {
            result.mDate=Globals.mysqlDateToCalendar(json.getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            result.DatePaid=Globals.mysqlDateToCalendar(json.getString("date_paid"));
        } catch (Exception e) {
        }
        // Side effect: the global bet type list is replaced with the prizes sent with this ticket.
        if(json.has("prizes"))DataSource.BetTypes =BetInfo.arrayFromJson(json.getString("prizes"));
        if(json.has("parts"))result.Parts=TicketPartInfo.arrayFromJson(json.getString("parts"));

        if(json.has("amount")) result.Amount=(float)json.getDouble("amount");
        if(json.has("return")) result.Return=(float)json.getDouble("return");


        if(json.has("player_name"))result.PlayerName=json.getString("player_name");
        if(json.has("player_phone"))result.PlayerPhone=json.getString("player_phone");
        if(json.has("agent_name"))result.AgentName=json.getString("agent_name");
        if(json.has("part_count"))result.PartCount=json.getInt("part_count");



        if(json.has("service_fee"))result.ServiceFee=(float) json.getDouble("service_fee");

        // Server status codes differ from enum ordinals; toJson sends them through statusCode,
        // e.g. LOST is sent and read as -1. Unknown codes leave Status at PENDING.
        switch (json.getInt("status")){
            case 0:
                result.Status=TicketStatus.PENDING;
                break;
            case 1:
                result.Status=TicketStatus.WIN;
                break;
            case 2:
                result.Status=TicketStatus.PAID;
                break;
            case 3:
                result.Status=TicketStatus.RETURNED;
                break;
            case -1:
                result.Status=TicketStatus.LOST;
                break;
            case -2:
                result.Status=TicketStatus.CANCELLED;
                break;

        }

        if(json.has("paid")) result.Paid=json.getInt("paid")==1;
        if(json.has("expired")) result.Expired=json.getInt("expired")==1;
        if(json.has("is_instant")) result.IsInstant=json.getInt("is_instant")==1;

        if(json.has("code"))result.Code=json.getString("code");
        if(json.has("raffles"))
            result.Raffles=RaffleInfo.arrayFromJson(json.getString("raffles"));
        else {
            // The trailing dash written by toJson is harmless here, because String.split drops
            // trailing empty strings, so "4-7-" yields 4 and 7. An id not found in
            // DataSource.Raffles adds a null entry.
            String rafflesString=json.getString("raffle_id");
            if (rafflesString.length()>0)
            for (String id : rafflesString.split("-")) {

                result.Raffles.add(DataSource.getRaffleById(Integer.parseInt(id)));
            }
        }
        if(json.has("children")){
            result.Children=arrayFromJson(json.getString("children"));

        }
        // Each child ticket contributes its first raffle to this ticket's raffle list.
        if(result.Children!=null)
        for(Betslip child:result.Children){
            result.Raffles.add(child.Raffles.get(0));
        }
        //updated user balance
        if(json.has("new_balance"))result.NewUserBalance=(float)json.getDouble("new_balance");

        // A nested instant ticket is parsed recursively with the same rules.
        if(json.has("instant")){
            result.Instant=Betslip.fromJson(json.getString("instant"));
        }
        return result;
    }
    public ArrayList<Betslip>Children;

    /**
     * Parts already present by equals are ignored. PartCount is kept equal to the list size.
     */
    public void addPart(TicketPartInfo part){
        if(Parts==null)Parts=new ArrayList<>();
        if(!Parts.contains(part)) Parts.add(part);
        PartCount=Parts.size();
    }
    /**
     * The child is stored only in the parent's Vales, not in Parts, so PartCount does not change.
     * The child still counts in getSingleValue and getPrize.
     */
    public void addChild(TicketPartInfo parent,TicketPartInfo child){
        if(parent.Vales==null)parent.Vales=new ArrayList<>();
        parent.Vales.add(child);
    }
    public void removePart(TicketPartInfo part){
        if(Parts!=null) {
            Parts.remove(part);
            PartCount = Parts.size();
            // When what remains is worth less than the region's free-bet threshold, the first "MB"
            // part is removed too. The removal is posted rather than done inside the loop, because
            // removing from Parts while iterating it would throw ConcurrentModificationException.
            // The posted call runs this check again.
            if (getSingleValue() < Globals.userInfo.Region.FreeBetThreshold)
                for (TicketPartInfo tpi : Parts) {
                    if (tpi.BetType.Prefix.equals("MB")) {
                        //the free "MB" part is removed in a later call, not during this one
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {

                                removePart(tpi);

                            }
                        });
                        break;
                    }
                }
        }

    }
    public void addRaffle(RaffleInfo raffle){
        if(Raffles==null)Raffles=new ArrayList<>();
        Raffles.add(raffle);
    }
    /**
     * An exact match is removed first. Otherwise an instant raffle removes the first instant
     * entry, and any other raffle removes the first entry with the same name and time. The break
     * after each removal stops the iteration over the list that was just changed.
     */
    public void removeRaffle(RaffleInfo raffle){
        if(Raffles==null)return;
        if(Raffles.contains(raffle)){
            Raffles.remove(raffle);
        }
        else for (RaffleInfo r:Raffles){
            if(raffle.IsInstant&&r.IsInstant){
                Raffles.remove(r);
                break;
            }
            else if(r.Name.equals(raffle.Name)&&r.Date.getTimeInMillis()==raffle.Date.getTimeInMillis()) {
                Raffles.remove(r);
                break;
            }
        }

    }
    public void clearRaffles(){
        if(Raffles==null)return;
        Raffles.clear();
    }

    /**
     * For example, a single value of 10 on 3 raffles gives 30. With no raffles the value counts
     * once.
     */
    public float getTotalValue(){
        return getSingleValue()*(Raffles.size()==0?1:Raffles.size()) ;
     }
    /**
     * A part whose bet type is free adds nothing itself, but its Vales children are always added.
     */
    public float getSingleValue(){
        float result=0;
        for(TicketPartInfo part:Parts){
            if(!part.BetType.Rules.IsFree)result+=part.getBetValue();
            if (part.Vales!=null)
            for (TicketPartInfo child:part.Vales){
                result+=child.getBetValue();
            }
        }
        return result;
    }
    /**
     * Amount, Status, Code, UserId and the money fields are left unchanged. Id -1 marks the slip
     * as not yet saved.
     */
    public void clear(){
        IsInstant=false;
        Instant=null;
        this.Parts.clear();
    Id=-1;
    PartCount=0;
    PlayerName="";
    PlayerPhone="";
    Raffles.clear();
    }

    /**
     * Object.clone is shallow, so the clone shares the Parts, Raffles and Children lists with this
     * slip.
     */
    public @Override
    Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }return null;
    }

    /**
     * Starts at 1, so a slip with no parts, or with parts whose prizes are all below 1, reports 1.
     */
    public int getMaxPrize(){

        int result=1;
        for(TicketPartInfo ticketPartInfo:Parts) {
            if (ticketPartInfo.getMaxPrize() > result)
                result = ticketPartInfo.getMaxPrize();
        }

        return result;
    }

    public boolean hasBetType(String code) {
        for(TicketPartInfo ticketPartInfo:Parts){
            if(ticketPartInfo.BetType.Prefix.equals(code))return true;
        }
    return false;
    }

    /**
     * Shares the other slip's list object instead of copying it.
     */
    public void setBetslip(Betslip betslip) {
        this.Parts=betslip.Parts;
        PartCount=Parts.size();
    }

    /**
     * Amount and the parts are taken from the other slip. Raffles and player data stay cleared.
     */
    public void setToRepeat(Betslip betslip) {
        // clear() empties the current Parts list before it is replaced by a copy of the other
        // slip's list.
        clear();
        this.Amount=betslip.Amount;
        this.Parts=new ArrayList<>(betslip.Parts);
        PartCount=Parts.size();
            }

    /**
     * PENDING, and any other value, maps to 0.
     */
    private int statusCode() {
        switch (Status){
            case WIN: return 1;
            case PAID: return 2;
            case RETURNED: return 3;
            case LOST: return -1;
            case CANCELLED: return -2;
        }
        return 0;
    }

    /**
     * A won ticket that has expired is shown as expired instead of won.
     */
    public String getStatusString() {
        switch (Status){
            case PENDING:return "PENDENTE";
            case LOST: return "PERDIDO";
            case WIN:
                if(Expired)return "EXPIRADO";
                return "GANHO";
            case PAID: return "PAGO";
            case CANCELLED: return "CANCELADO";
            case RETURNED: return "RETORNADO";
        }
        return "PENDENTE";
    }
    /**
     * Returns the same labels as getStatusString, wrapped in HTML font tags that give each status
     * its display colour.
     */
    public String getStatusStringFormatted() {
        switch (Status){
            case PENDING:return "<font color='red'>PENDENTE</font>";
            case LOST: return "<font color='red'>PERDIDO</font>";
            case WIN:
                return "<font color='green'>"+(Expired?"EXPIRADO":"GANHO")+"</font>";
            case PAID: return "<font color='blue'>PAGO</font>";
            case CANCELLED: return "<font color='red'>CANCELADO</font>";
            case RETURNED: return "<font color='yellow'>RETORNADO</font>";
        }
        return "<font color='red'>PENDENTE</font>";
    }

    /**
     * Only parts and Vales children with WON status contribute their calculated prize.
     */
    public float getPrize() {
        float result=0;
        for(TicketPartInfo part:Parts){
            if(part.Status== TicketPartInfo.TicketPartStatus.WON)result+=part.calcPrize();
            if (part.Vales!=null)
            for (TicketPartInfo child:part.Vales){
                if(child.Status== TicketPartInfo.TicketPartStatus.WON)result+=child.calcPrize();
            }
        }
        return result;
    }

    /**
     * PartCount is not updated here.
     */
    public void clearHunches(){
        this.Parts.clear();
    }
}
