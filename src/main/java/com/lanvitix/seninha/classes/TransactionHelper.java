/*
 * Fetches a page of this game's tickets and reports the outcome through TransactionCallback. The
 * request goes out through Globals.netServices. Its reply becomes a TransactionResult whose Data
 * is a parsed MultiItemsReturn when Success is true, and a message to show otherwise.
 */
package com.lanvitix.seninha.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {

    /**
     * Tickets of this game (product "2") sold by the user; Data is a MultiItemsReturn on success,
     * else the error message.
     */
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        params.put("product", "2");

        // The Request is returned at once; the outcome reaches the callback only when the reply
        // arrives.
        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, object -> {
            TransactionResult transactionResult;
            if (object.Success && object.ResponseData != null) {
                String str = (String) object.ResponseData;
                if (str.startsWith("NOK")) {
                    // For a reply such as "NOK" plus a separator and text, the text after the
                    // first four characters is shown; a bare "NOK" falls back to the generic error
                    // string.
                    transactionResult = new TransactionResult(false, str.length() >= 4 ? str.substring(4) : context.getString(R.string.houve_um_erro));
                } else {
                    MultiItemsReturn mir;
                    try {
                        // A reply that does not parse is logged and reported as the generic error
                        // rather than thrown.
                        mir = MultiItemsReturn.fromJson(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mir = null;
                    }
                    transactionResult = mir != null ? new TransactionResult(true, mir)
                            : new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                transactionResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            // A null callback is allowed; the reply is then parsed and dropped.
            if (callback != null) callback.onComplete(transactionResult);
        });
    }

    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }
}
