/*
 * Issues the betslip requests (fetch one, list online tickets, cancel, fetch the last, place) and
 * turns each server reply into a TransactionResult for the caller's callback. Each method builds
 * its parameter map, sends it through NetServices and returns the Request at once; its lambda runs
 * when the reply comes in. Every handler first checks that the call succeeded with a body. It then
 * treats a body starting with "NOK" as a server error carrying its message, and otherwise parses
 * the body or, for cancel, compares it with "OK". Every other outcome falls back to the generic
 * error string.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.rifa.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {

    /**
     * Called from the reply handler with either outcome; when the callback is null the result is
     * dropped, but the request is still sent.
     */
    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    /**
     * Data is a Betslip or MultiItemsReturn on success, null after a successful cancel, and a
     * message String on failure, so callers check Success before casting.
     */
    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        /**
         * Package-private, so only code in this package creates results.
         */
        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    //GET TICKET
    public Request getTicket(Context context, String server_id, String client_id, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null server_id into the text "null", whereas cancelTicket puts
        // the value in as is.
        params.put("ticket_id", String.valueOf(server_id));
        params.put("code", client_id);
        return NetServices.getInstance(context).get("?f=getBetslip", params, (response) -> {
            TransactionResult result;
            // A failed call and a null body both give the generic text from
            // R.string.houve_um_erro.
            if (response.Success && response.ResponseData != null) {
                String str = (String) response.ResponseData;
                // A reply starting with "NOK" carries its message after four characters, e.g.
                // "NOK:expired" gives "expired"; a bare "NOK" gives the generic error text.
                if (str.startsWith("NOK")) { //Server-side error
                    result = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip ticket = null;
                    try {
                        ticket = Betslip.fromJson((String) response.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ticket is null when parsing throws or fromJson returns null; either case
                    // gives the generic error.
                    if (ticket != null)
                        result = new TransactionResult(true, ticket);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if (callback != null) callback.onComplete(result);
        });
    }


    //GET ONLINE TICKETS
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback) {
        //Creates HashMap parameters
        HashMap<String, String> params = new HashMap<>();
        // The three ints go out as decimal strings, e.g. offset 20 becomes "20".
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        // product has the same fixed value on every call.
        params.put("product", "7");

        //Make WS call and gets result
        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, (response) -> {
            TransactionResult result;
            if (response.Success && response.ResponseData != null) {
                String str = (String) response.ResponseData;
                if (str.startsWith("NOK")) {
                    //Server-side error
                    result = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    MultiItemsReturn mir = null;
                    try {
                        mir = MultiItemsReturn.fromJson((String) response.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // mir is null when parsing throws or fromJson returns null.
                    if (mir != null)
                        result = new TransactionResult(true, mir);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if (callback != null) callback.onComplete(result);
        });
    }

    //CANCEL TICKET
    public Request cancelTicket(Context context, String server_id, String client_id, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", server_id);
        params.put("code", client_id);

        // server_id and client_id go into the map unchanged, so a null value stays null there.
        return NetServices.getInstance(context).get("?f=cancelBetslip", params, (response) -> {
            TransactionResult result;
            if (response.Success && response.ResponseData != null) {
                String str = (String) response.ResponseData;
                if (str.startsWith("NOK")) {
                    //Server-side error
                    result = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else if (str.equals("OK")) {
                    result = new TransactionResult(true, null);
                } else {
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if (callback != null) callback.onComplete(result);
        });
    }

    //GET LAST TICKET
    public Request getLastTicket(Context context, TransactionCallback callback) {
        // Sends no parameters; the reply is handled the same way as in getTicket.
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, (response) -> {
            TransactionResult result;
            if (response.Success && response.ResponseData != null) {
                String str = (String) response.ResponseData;
                if (str.startsWith("NOK")) {
                    //Server-side error
                    result = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip ticket = null;
                    try {
                        ticket = Betslip.fromJson((String) response.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ticket != null)
                        result = new TransactionResult(true, ticket);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if (callback != null) callback.onComplete(result);
        });
    }

    //PLACE BET SLIP
    public Request placeTicket(Context context, Betslip betslip, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // If toJson throws, the map stays empty and the request is still sent without a json
            // field.
            params.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with post, unlike the other four; a successful reply is parsed into a Betslip as in
        // getTicket.
        return NetServices.getInstance(context).post("?f=placeBetslip", params, (response) -> {
            TransactionResult result;
            if (response.Success && response.ResponseData != null) {
                String str = (String) response.ResponseData;
                if (str.startsWith("NOK")) {
                    //Server-side error
                    result = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip ticket = null;
                    try {
                        ticket = Betslip.fromJson((String) response.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ticket != null) {
                        result = new TransactionResult(true, ticket);
                    } else {
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if (callback != null) callback.onComplete(result);
        });
    }
}
