/*
 * Wraps five ticket server calls in network requests: cancel, list online tickets, fetch one,
 * place, and fetch the last one. Each request turns the raw string reply into a TransactionResult,
 * which is passed to the optional callback. All five share one reply rule. A failed request or
 * null body gives the generic error text. A body starting with "NOK" fails with the text after its
 * first four characters. Any other body is parsed per call: the exact literal "OK" for cancel,
 * JSON for the rest. Each method returns the Request so the caller can keep or cancel it.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.quinabr.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    /**
     * On success Data holds the parsed object (null for a cancel); on failure it holds a String
     * message for display.
     */
    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        /**
         * Package-private, so results are created only by this package.
         */
        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    public Request cancelTicket(Context context, String id, String data, TransactionCallback callback) {
        HashMap<String, String> postData = new HashMap<>();

        postData.put("ticket_id", id);
        postData.put("code", data);

        // The ticket id and code are sent as query parameters of a GET request.
        return NetServices.getInstance(context).get("?f=cancelBetslip", postData, s -> {
            TransactionResult result;

            if (s.Success && s.ResponseData != null) {
                String msg = (String) s.ResponseData;

                // Error replies look like "NOK" followed by a separator and a message;
                // substring(4) drops the first four characters. A bare "NOK" gives the generic error text.
                if (msg.startsWith("NOK")) {

                    result = new TransactionResult(false, msg.length() >= 4 ? msg.substring(4) : context.getString(R.string.houve_um_erro));

                } else if (msg.equals("OK")) {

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


    /**
     * The numeric arguments are sent as decimal strings, and the product parameter is always "8".
     */
    public Request getOnlineTickets(Context context, int offset, int quantitty, int tipo, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantitty));
        params.put("type", String.valueOf(tipo));
        params.put("product", "8");

        // Unlike the other calls, this one goes through Globals.netServices with a full service
        // path instead of the query-only path used with NetServices.
        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, s -> {
            TransactionResult result;

            if (s.Success && s.ResponseData != null) {
                String response = (String) s.ResponseData;

                if (response.startsWith("NOK")) {
                    result = new TransactionResult(false, response.length() >= 4 ? response.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    // A JSON failure is only logged and leaves mir null, so the callback gets a
                    // generic failure instead of an exception.
                    MultiItemsReturn mir = null;
                    try {
                        mir = MultiItemsReturn.fromJson(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mir != null) {
                        result = new TransactionResult(true, mir);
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

    public Request getTicket(Context context, String id, String code, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        // String.valueOf on a null String gives "null", so a missing id is sent as the text
        // "null".
        params.put("ticket_id", String.valueOf(id));
        params.put("code", code);

        return NetServices.getInstance(context).get("?f=getBetslip", params, s -> {
            TransactionResult result;

            if (s.Success && s.ResponseData != null) {
                String response = (String) s.ResponseData;

                if (response.startsWith("NOK")) {
                    result = new TransactionResult(false, response.length() >= 4 ? response.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip b = null;
                    try {
                        // Parses the same body already held in response; only JSONException is
                        // caught, and other parse errors propagate out of the response handler.
                        b = Betslip.fromJson((String) s.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (b != null) {
                        result = new TransactionResult(true, b);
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

    public Request placeTicket(Context context, Betslip ticket, TransactionCallback callback) {
        HashMap<String, String> postData = new HashMap<>();

        // If serializing the ticket fails, the error is logged and the POST is still sent without
        // a "json" field.
        try {
            postData.put("json", ticket.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a POST so that the serialized betslip travels in the request body.
        return NetServices.getInstance(context).post("?f=placeBetslip", postData, s -> {
            TransactionResult result;

            if (s.Success && s.ResponseData != null) {
                String response = (String) s.ResponseData;

                if (response.startsWith("NOK")) {
                    result = new TransactionResult(false, response.length() >= 4 ? response.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip newTicket = null;

                    try {
                        newTicket = Betslip.fromJson((String) s.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (newTicket != null) {
                        // On success the callback gets the server's copy of the betslip, not the
                        // ticket object that was passed in.
                        result = new TransactionResult(true, newTicket);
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

    public Request getLastTicket(Context context, TransactionCallback callback) {
        // Takes no parameters; the server decides which ticket is the last one.
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, s -> {
            TransactionResult result;

            if (s.Success && s.ResponseData != null) {
                String response = (String) s.ResponseData;

                if (response.startsWith("NOK")) {

                    result = new TransactionResult(false, response.length() >= 4 ? response.substring(4) : context.getString(R.string.houve_um_erro));

                } else {
                    Betslip b = null;
                    try {
                        b = Betslip.fromJson((String) s.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (b != null) {
                        result = new TransactionResult(true, b);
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
