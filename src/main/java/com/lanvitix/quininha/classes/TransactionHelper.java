/*
 * Wraps the ticket server calls. Each method builds string parameters, sends a GET or POST, turns
 * the raw string reply into a TransactionResult, and passes it to the optional callback. The
 * Request is returned so the caller can cancel it. A reply starting with "NOK" is a failure whose
 * message is the text after the fourth character. Otherwise the reply is parsed as JSON, or, for a
 * cancel, compared with "OK". A transport failure, null data or a parse error all become the
 * generic houve_um_erro string.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.quininha.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    /**
     * Only a reply exactly equal to "OK" counts as success, with null Data. Any other text that
     * does not start with "NOK", such as "OK" followed by a newline, gives the generic error.
     */
    public Request cancelTicket(Context context, String ticketId, String password, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("ticket_id", ticketId);
        params.put("code", password);

        return NetServices.getInstance(context).get("?f=cancelBetslip", params, result -> {
            TransactionResult transactionResult;

            if (result.Success && result.ResponseData != null) {
                String responseStr = (String) result.ResponseData;

                // Example: "NOK Ticket pago" becomes "Ticket pago". A bare "NOK" has length 3 and
                // so gets the generic message. "NOKX" has length 4 and gives an empty message.
                if (responseStr.startsWith("NOK")) {
                    transactionResult = new TransactionResult(false, responseStr.length() >= 4 ? responseStr.substring(4) : context.getString(R.string.houve_um_erro));
                } else if (responseStr.equals("OK")) {
                    transactionResult = new TransactionResult(true, null);
                } else {
                    transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            // The request is sent even without a callback; the result is then dropped.
            if (callback != null) {
                callback.onComplete(transactionResult);
            }
        });
    }

    /**
     * offset and quantity page through the list, and each value is sent as decimal text. On
     * success, Data is the parsed MultiItemsReturn.
     */
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        params.put("product", "3");

        // Unlike the other methods, this one goes through Globals.netServices with an explicit
        // script path instead of NetServices.getInstance with a "?f=" query.
        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, object -> {
            TransactionResult transactionResult;

            if (object.Success && object.ResponseData != null) {
                String str = (String) object.ResponseData;

                if (str.startsWith("NOK")) {
                    transactionResult = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    MultiItemsReturn mir;

                    try {
                        // A JSONException is logged and then treated like any other failure,
                        // yielding the generic message.
                        mir = MultiItemsReturn.fromJson(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mir = null;
                    }

                    if (mir != null) {
                        transactionResult = new TransactionResult(true, mir);
                    } else {
                        transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null) {
                callback.onComplete(transactionResult);
            }
        });
    }

    public Request getTicket(Context context, String ticketId, String password, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        // String.valueOf on a null ticketId sends the text "null" instead of throwing.
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", password);

        return NetServices.getInstance(context).get("?f=getBetslip", params, result -> {
            TransactionResult transactionResult;

            if (result.Success && result.ResponseData != null) {
                String str = (String) result.ResponseData;

                if (str.startsWith("NOK")) {
                    transactionResult = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip ticket;

                    try {
                        ticket = Betslip.fromJson((String) result.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ticket = null;
                    }

                    if (ticket != null) {
                        transactionResult = new TransactionResult(true, ticket);
                    } else {
                        transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null) {
                callback.onComplete(transactionResult);
            }
        });
    }

    /**
     * Sent as POST with the whole betslip serialised under "json". If toJson throws, the request
     * still goes out without that parameter.
     */
    public Request placeTicket(Context context, Betslip betslip, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        try {
            params.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetServices.getInstance(context).post("?f=placeBetslip", params, result -> {
            TransactionResult transactionResult;

            if (result.Success && result.ResponseData != null) {
                String str = (String) result.ResponseData;

                if (str.startsWith("NOK")) {
                    transactionResult = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip betslip1;

                    try {
                        // On success, Data is the Betslip decoded from the server reply, a new
                        // object separate from the argument.
                        betslip1 = Betslip.fromJson((String) result.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        betslip1 = null;
                    }

                    if (betslip1 != null) {
                        transactionResult = new TransactionResult(true, betslip1);
                    } else {
                        transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null) {
                callback.onComplete(transactionResult);
            }
        });
    }

    public Request getLastTicket(Context context, TransactionCallback callback) {
        // Takes no parameters and uses the same NOK, parse and generic-error mapping as getTicket.
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, result -> {
            TransactionResult transactionResult;

            if (result.Success && result.ResponseData != null) {
                String str = (String) result.ResponseData;

                if (str.startsWith("NOK")) {
                    transactionResult = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    Betslip betslip;

                    try {
                        betslip = Betslip.fromJson((String) result.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        betslip = null;
                    }

                    if (betslip != null) {
                        transactionResult = new TransactionResult(true, betslip);
                    } else {
                        transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null) {
                callback.onComplete(transactionResult);
            }
        });
    }

    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    /**
     * When Success is true, Data holds the parsed object, or null for a cancel. When it is false,
     * Data holds the message String. The constructor is package-private, so only code in this
     * package creates results.
     */
    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }
}
