/*
 * Sends the app's raffle service calls over HTTP with Volley and hands each reply back as a
 * ResponseObject. getInstance keeps one shared instance and refreshes the server address from
 * Globals.clubInfo on every call. get and post build a URL from that address, a "?f=" command and
 * query fields for the user, the app version and a timestamp. Each reply body is read as JSON with
 * an "error" number and a "data" string, and transport failures come back with Success false. When
 * hasSSL is set, testSSL sends a login probe, and once it answers or fails it clears initializing
 * and runs OnInitialized.
 */
package com.lanvitix.rifa;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
	private static final boolean DEBUG = true;
	private static final String TAG = "NetServices";
	private final RequestQueue queue;

	public static boolean hasSSL = true;
	public static String	SERVER_BASE = "";
	private static final String SERVICE_PATH = "service/service_rifa.php";
	/**
	 * Rebuilt by setServerBase, which getInstance calls whenever club info provides a base URL.
	 */
	private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
	/**
	 * Base timeout: the login probe waits 15000 ms and get and post wait eight times that, 120000
	 * ms, all with no retries.
	 */
	static final int MY_SOCKET_TIMEOUT_MS = 15000;

	static boolean initializing = true;
	static Runnable OnInitialized;
	private static NetServices				INSTANCE;
	private final Context					context;

	private static final String LOGIN = "?f=login";
	// client side commands
	public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
	public static final String PLACE_BETSLIP = "?f=placeBetslip";
	public static final String GET_BETSLIP = "?f=getBetslip";
	public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
	public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
	public static final String GET_UPCOMING_RAFFLES = "?f=getUpcomingRaffles";

	public static void setServerBase(String base){
		SERVER_BASE = base;
		// Adds the slash only when it is missing, so bases "a/b" and "a/b/" both become "a/b/"
		// followed by the service path.
		SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
	}

	void testSSL(){
		if(!hasSSL) return;
		test(new MyResponse(){
			@Override
			public void run(ResponseObject responseObject) {
				initializing = false;

				if(OnInitialized != null){
					OnInitialized.run();
				}
			}
		});
	}
	public static synchronized NetServices getInstance(Context context) {
		// Only the first call's context is kept; later calls reuse that instance whatever context
		// they pass.
		if(INSTANCE == null){
			INSTANCE = new NetServices(context);
		}

		// build the server address
		if(Globals.clubInfo != null && Globals.clubInfo.Quina != null){
			setServerBase(Globals.clubInfo.Quina.BaseUrl);
		}else if(Globals.clubInfo != null && Globals.clubInfo.BaseUrl != null){
			setServerBase(Globals.clubInfo.BaseUrl);
		}

		return INSTANCE;
	}
	public NetServices(Context context){
		this.context = context;

		if(hasSSL){
			// With hasSSL, each connection is cast to HttpsURLConnection and given the platform
			// default socket factory and hostname verifier; if that setup throws, the error is
			// printed and the connection is returned as is.
			queue = Volley.newRequestQueue(context, new HurlStack() {
				@Override
				protected HttpURLConnection createConnection(URL url) throws IOException {
					HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

					// apply the default socket factory and hostname verifier explicitly
					try {
						httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());

						httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
					} catch (Exception e) {
						e.printStackTrace();
					}

					return httpsURLConnection;
				}
			});
		}else{
			queue = Volley.newRequestQueue(context);
		}
	}

	StringRequest test(final MyResponse response){
		String extraGetData = "";

		// The probe sends empty credentials and identifies itself only by app version and device
		// id.
		extraGetData += "&vUsername=" + "";
		extraGetData += "&vPassword=" + "";

		// send basic user data to the server
		extraGetData += "&v=" + Globals.VERSION_CODE;
		extraGetData += "&dId=" + Globals.DEVICE_ID;

		String serverUrl = SERVER + LOGIN + extraGetData;

		final StringRequest request = new StringRequest(serverUrl, response1 -> {
			if(DEBUG) Log.d(TAG, response1);

			JSONObject jObj = null;
			String data;
			// error stays -1 if the body is not JSON or lacks "error", and data is null on any
			// parse failure, yet Success is still true because the server did answer.
			int error = -1;
			try {
				jObj = new JSONObject(response1);

				// json error node
				error = jObj.getInt("error");
				data = jObj.getString("data");

			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			}

			if(response != null) {
				response.run(new ResponseObject(true, error, data));
			}
		}, error -> {
			ResponseObject ro;
			// Unlike get and post, the failure data here is the VolleyError itself or the
			// R.string.erro resource id, not a String.
			if(error.getMessage() != null){
				error.printStackTrace();
				ro = new ResponseObject(false, -1, error);
			}else{
				ro = new ResponseObject(false, -1, R.string.erro);
			}
			if(response != null) {
				response.run(ro);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(
				MY_SOCKET_TIMEOUT_MS,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);

		return request;
	}

	// method to make a GET request sending parameters in URL
	public StringRequest get(String service, final HashMap<String, String> params, final MyResponse response) {
		String extraGetData = "";

		// Requires Globals.userInfo to be set; every value is URL-encoded, so a null field is sent
		// as the text "null".
		extraGetData += "&vId=" + encodeValue(Globals.userInfo.Id);
		extraGetData += "&vUsername=" + encodeValue(Globals.userInfo.Username);
		extraGetData += "&vPassword=" + encodeValue(Globals.Password);

		// send basic user data to the server
		extraGetData += "&v=" + Globals.VERSION_CODE;
		// The current time in milliseconds makes each request URL distinct.
		extraGetData += "&ts=" + Calendar.getInstance().getTimeInMillis();

		extraGetData += paramsToString(params);

		final String serverUrl = SERVER + service + extraGetData;

		final StringRequest request = new StringRequest(serverUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response1) {
				if(DEBUG) Log.d(TAG, response1);

				JSONObject jObj = null;
				String data;
				int error = -1;
				try {
					jObj = new JSONObject(response1);

					// json error node
					error = jObj.getInt("error");
					data = jObj.getString("data");

				} catch (JSONException e) {
					e.printStackTrace();
					data = null;
				}

				if(response != null) {
					response.run(new ResponseObject(true, error, data));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Fails with error -1, and the data is the Volley message, which may be null.
				ResponseObject ro  = new ResponseObject(false, -1, error.getMessage());
				if(response != null) {
					response.run(ro);
				}
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(
				MY_SOCKET_TIMEOUT_MS * 8,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);

		return request;
	}
	
	// method to make a POST request sending parameters in the request body
	public StringRequest post(String service, final HashMap<String, String> params, final MyResponse response) {
		String extraGetData = "";

		extraGetData += "&vId=" + encodeValue(Globals.userInfo.Id);
		extraGetData += "&vUsername=" + encodeValue(Globals.userInfo.Username);
		extraGetData += "&vPassword=" + encodeValue(Globals.Password);

		// send basic user data to the server
		extraGetData += "&v=" + Globals.VERSION_CODE;
		extraGetData += "&ts=" + Calendar.getInstance().getTimeInMillis();

		// Unlike get, params are not added to the URL; they travel in the form body through
		// getParams.
		final String serverUrl = SERVER + service + extraGetData;

		final StringRequest request = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response1) {
				if(DEBUG) Log.d(TAG, response1);

				JSONObject jObj = null;
				String data;
				int error = -1;
				try {
					jObj = new JSONObject(response1);

					// json error node
					error = jObj.getInt("error");
					data = jObj.getString("data");

				} catch (JSONException e) {
					e.printStackTrace();
					data = null;
				}

				if(response != null) {
					response.run(new ResponseObject(true, error, data));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				ResponseObject ro  = new ResponseObject(false, -1, error.getMessage());
				if(response != null) {
					response.run(ro);
				}
			}
		}){
			@Override
			protected Map<String, String> getParams(){
				// Returns the caller's map unchanged; Volley form-encodes it when it builds the
				// body.
				return params;
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(
				MY_SOCKET_TIMEOUT_MS * 8,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);

		return request;
	}

	/**
	 * Declared inner, not static, so showError can use the enclosing instance's context; Success
	 * only tells whether an HTTP reply arrived, while Error carries the server's code.
	 */
	public class ResponseObject{
		public boolean Success;
		public int		Error;
		public Object	ResponseData;
		public ResponseObject(boolean succ, int error, Object ob){
			Success = succ;
			Error = error;
			ResponseData = ob;
		}
		/**
		 * Expects ResponseData to be a String, as the get and post error paths supply.
		 */
		public void showError(){
			Globals.showMessage(context, (String)ResponseData);
		}
	}

	public interface MyResponse {
		void run(ResponseObject ro);
	}

	/**
	 * Builds "&key=value" pairs in HashMap iteration order, which is unspecified. Only values are
	 * encoded, so {"n": "a b"} becomes "&n=a+b", and null params give an empty string.
	 */
	private String paramsToString(HashMap<String, String> params){
		final String andSep = "&";
		String data = "";
		if(params != null) {
			for (HashMap.Entry<String, String> entry : params.entrySet()) {
				data += andSep + entry.getKey() + "=" + encodeValue(entry.getValue());
			}
		}
		return data;
	}

	private static String encodeValue(Object value){
		// String.valueOf turns null into "null"; if UTF-8 encoding throws, the text is returned
		// unencoded.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private static HostnameVerifier getHostnameVerifier()
	{
		// Looks up the platform default verifier on each check and delegates to it.
		return (s, sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}
}
