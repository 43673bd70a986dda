/*
 * Asks the service for a page of online tickets through Globals.netServices and reports the
 * outcome to a callback as a TransactionResult. A normal reply is parsed into a MultiItemsReturn.
 * An "NOK" reply, a failed request or a parse failure gives a failed result carrying an error
 * message.
 */
package com.lanvitix.ff.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.ff.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {

	/**
	 * Data holds the MultiItemsReturn on success and an error message string on failure.
	 */
	public class TransactionResult
	{
		public boolean Success;
		public Object Data;

		TransactionResult (boolean success, Object data)
		{
			Success = success;
			Data = data;
		}
	}

	public interface TransactionCallback
	{
		void onComplete(TransactionResult result);
	}

	/**
	 * All four paging and filter values are sent as strings. The callback may be null, in which
	 * case the result is dropped.
	 */
	public Request getOnlineTickets(final Context context, int offset, int quantity, int type, int product, final TransactionCallback callback)
	{
		HashMap <String, String> args = new HashMap<>();
		args.put("offset", String.valueOf(offset));
		args.put("quantity", String.valueOf(quantity));
		args.put("type", String.valueOf(type));
		args.put("product", String.valueOf(product));

		return com.lanvitix.jb_clube.Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", args, result -> {
			TransactionResult r;
			if (result.Success && result.ResponseData != null)
			{
				String response = (String) result.ResponseData;
				if (response.startsWith("NOK"))
				{
					// The text after "NOK" and one separator character becomes the message, e.g.
					// "NOK:Falha" gives "Falha". A bare "NOK" falls back to the generic error.
					r = new TransactionResult(false, response.length() >= 4 ? response.substring(4) : context.getString(R.string.houve_um_erro));
				} else {
					MultiItemsReturn ret = null;
					try {
						ret = MultiItemsReturn.fromJson(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A parse failure has already been logged and is reported as the generic
					// error.
					if (ret != null)
					{
						r = new TransactionResult(true, ret);
					} else
					{
						r = new TransactionResult(false, context.getString(R.string.houve_um_erro));
					}
				}
			} else {
				r = new TransactionResult(false, context.getString(R.string.houve_um_erro));
			}
			if (callback != null)
			{
				callback.onComplete(r);
			}
		});
	}
}
