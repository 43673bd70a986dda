/*
 * Sends betslip requests to the server through NetServices and turns each text reply into a
 * TransactionResult that goes to the caller's callback. Every method builds its parameters, starts
 * a GET or POST, and returns the Volley Request so the caller can keep or cancel it. A reply that
 * starts with "NOK" is a server error whose message begins after the first four characters. Any
 * other reply is parsed into a Betslip or a MultiItemsReturn, or for cancellation compared with
 * "OK". Network failures and parse failures both give the same generic error string, so the
 * callback always gets a result with Success false in those cases.
 */
package com.lanvitix.lotinha.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.lotinha.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    /**
     * Posts the betslip as JSON under the "json" key. On success Data holds the Betslip that the
     * server sends back, not the one passed in.
     */
    public Request placeTicket(final Context pContext, Betslip betslip, final TransactionCallback pCallback) {

        HashMap<String, String> params = new HashMap<>();

        // A serialization failure is only logged, and the request is still sent without the "json"
        // parameter.
        try {
            String tmp = betslip.toJson();
            params.put("json", tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetServices netServices = NetServices.getInstance(pContext);
        return netServices.post("?f=placeBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject responseObject) {

                TransactionResult transactionResult;
                if (responseObject.Success && responseObject.ResponseData != null) {
                    // sucesso na conexão
                    String s = (String) responseObject.ResponseData;
                    // For example "NOK:Saldo insuficiente" gives the message "Saldo insuficiente",
                    // while a bare "NOK" of three characters falls back to the generic error
                    // string.
                    if(s.startsWith("NOK")) {
                        // houve um erro
                        String error = s.length() >= 4 ? s.substring(4) : pContext.getString(R.string.houve_um_erro);
                        transactionResult = new TransactionResult(false, error);
                    } else {
                        Betslip returningBetslip = null;

                        try {
                            // A reply that is not valid Betslip JSON leaves returningBetslip null,
                            // which is reported as a generic error below.
                            returningBetslip = Betslip.fromJson((String) responseObject.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (returningBetslip != null) {
                            // ok
                            transactionResult = new TransactionResult(true, returningBetslip);
                        } else {
                            // houve um erro
                            transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                        }
                    }
                }
                else {
                    // falha na conexão
                    transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                }

                // The callback is optional; with null the request still runs and its result is
                // dropped.
                if (pCallback != null) {pCallback.onComplete(transactionResult);}

            }
        });
    }
    /**
     * Looks up one betslip by ticket id and code. Success gives a Betslip in Data; the reply
     * handling is the same as in placeTicket.
     */
    public Request getTicket(final Context pContext, String ticketId, String code, final TransactionCallback pCallback) {

        HashMap<String, String> params = new HashMap<>();

        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", code);

        NetServices netServices = NetServices.getInstance(pContext);
        return netServices.get("?f=getBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject responseObject) {

                TransactionResult transactionResult;
                if (responseObject.Success && responseObject.ResponseData != null) {
                    // sucesso na conexão
                    String s = (String) responseObject.ResponseData;
                    if(s.startsWith("NOK")) {
                        // houve um erro
                        String error = s.length() >= 4 ? s.substring(4) : pContext.getString(R.string.houve_um_erro);
                        transactionResult = new TransactionResult(false, error);
                    } else {
                        Betslip returningBetslip = null;

                        try {
                            returningBetslip = Betslip.fromJson((String) responseObject.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (returningBetslip != null) {
                            // ok
                            transactionResult = new TransactionResult(true, returningBetslip);
                        } else {
                            // houve um erro
                            transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                        }
                    }
                }
                else {
                    // falha na conexão
                    transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                }

                if (pCallback != null) {pCallback.onComplete(transactionResult);}

            }
        });
    }
    /**
     * Fetches a page of tickets, starting at offset and holding up to quantity items, filtered by
     * type. Unlike the other methods it uses the shared Globals.netServices and its own service
     * path, and on success Data holds a MultiItemsReturn.
     */
    public Request getOnlineTickets(final Context pContext, int offset, int quantity, int type, final TransactionCallback pCallback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        // The product value is fixed for every call and is not taken from the caller.
        params.put("product", "6");

        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, responseObject -> {

            TransactionResult transactionResult;
            if (responseObject.Success && responseObject.ResponseData != null) {
                // sucesso na conexão
                String s = (String) responseObject.ResponseData;
                if(s.startsWith("NOK")) {
                    // houve um erro
                    String error = s.length() >= 4 ? s.substring(4) : pContext.getString(R.string.houve_um_erro);
                    transactionResult = new TransactionResult(false, error);
                } else {
                    MultiItemsReturn returned = null;

                    try {
                        returned = MultiItemsReturn.fromJson(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (returned != null) {
                        // ok
                        transactionResult = new TransactionResult(true, returned);
                    } else {
                        // houve um erro
                        transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                    }
                }
            }
            else {
                // falha na conexão
                transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
            }

            if (pCallback != null) {pCallback.onComplete(transactionResult);}

        });

    }

    /**
     * Asks for the most recent betslip with no parameters; the reply handling matches getTicket.
     */
    public Request getLastTicket(final Context pContext, final TransactionCallback pCallback) {

        NetServices netServices = NetServices.getInstance(pContext);
        return netServices.get("?f=getLastBetslip", null, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject responseObject) {

                TransactionResult transactionResult;
                if (responseObject.Success && responseObject.ResponseData != null) {
                    // sucesso na conexão
                    String s = (String) responseObject.ResponseData;
                    if(s.startsWith("NOK")) {
                        // houve um erro
                        String error = s.length() >= 4 ? s.substring(4) : pContext.getString(R.string.houve_um_erro);
                        transactionResult = new TransactionResult(false, error);
                    } else {
                        Betslip returningBetslip = null;

                        try {
                            returningBetslip = Betslip.fromJson((String) responseObject.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (returningBetslip != null) {
                            // ok
                            transactionResult = new TransactionResult(true, returningBetslip);
                        } else {
                            // houve um erro
                            transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                        }
                    }
                }
                else {
                    // falha na conexão
                    transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                }

                if (pCallback != null) {pCallback.onComplete(transactionResult);}

            }
        });
    }

    /**
     * Cancels a ticket identified by ticket id and code. Success carries no data.
     */
    public Request cancelTicket(final Context pContext, String ticketId, String code, final TransactionCallback pCallback) {

        HashMap<String, String> params = new HashMap<>();

        params.put("ticket_id", ticketId);
        params.put("code", code);

        NetServices netServices = NetServices.getInstance(pContext);
        return netServices.get("?f=cancelBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject responseObject) {

                TransactionResult transactionResult;
                if (responseObject.Success && responseObject.ResponseData != null) {
                    // sucesso na conexão
                    String s = (String) responseObject.ResponseData;
                    if(s.startsWith("NOK")) {
                        // houve um erro
                        String error = s.length() >= 4 ? s.substring(4) : pContext.getString(R.string.houve_um_erro);
                        transactionResult = new TransactionResult(false, error);
                    } else {
                        // Only the exact reply "OK" counts as a cancellation; any other text that
                        // is not "NOK" is reported as the generic error.
                        if (s.equals("OK")) {
                            // ok
                            transactionResult = new TransactionResult(true, null);
                        } else {
                            // houve um erro
                            transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                        }
                    }
                }
                else {
                    // falha na conexão
                    transactionResult = new TransactionResult(false, pContext.getString(R.string.houve_um_erro));
                }

                if (pCallback != null) {pCallback.onComplete(transactionResult);}

            }
        });
    }


    /**
     * Called once per request with the parsed outcome, both for success and for failure.
     */
    public interface TransactionCallback {
        void onComplete(TransactionResult transactionResult);
    }
    /**
     * Success tells how to read Data: when false, Data is a message string to show; when true, it
     * is the parsed object for that call, or null for cancelTicket.
     */
    public class TransactionResult {
        public boolean Success;
        public Object Data;

        TransactionResult (boolean pResult, Object pData) {
            Success = pResult;
            Data = pData;
        }
    }
}
