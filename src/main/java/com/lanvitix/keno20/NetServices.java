/*
 * Sends Volley HTTP requests to the Keno 20 service endpoint and turns its JSON replies into
 * ResponseObject callbacks. getInstance keeps one shared instance and, on every call, repoints the
 * static SERVER URL at a base taken from Globals.clubInfo. get and post both append the user id,
 * encoded credentials, version and a timestamp to the query; get also appends the caller's params,
 * while post sends them as a form body. Parsed replies arrive with Success true and the "error"
 * and "data" fields, and transport failures arrive with Success false and error -1. testSSL sends
 * a login test and, once it answers, clears initializing and runs OnInitialized.
 */
package com.lanvitix.keno20;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {

    public static String SERVER_BASE = "";
    /**
     * Created by the first getInstance call with that call's context; later contexts are ignored.
     */
    static NetServices INSTANCE;
    private final RequestQueue queue;
    private final Context context;
    private static final String TAG = "NetServices";
    private final static String SERVICE_PATH = "service/service_keno_beta3.php";
    /**
     * Initial value built at class load; setServerBase rebuilds it whenever a base is applied.
     */
    private static String SERVER = "https://" + NetServices.SERVER_BASE + SERVICE_PATH;
    /**
     * Each selector starts with "?", so every other query part is appended with "&".
     */
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    private static final String LOGIN = "?f=login";
    /**
     * Applies only to test; get and post use two minutes.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 15000;

    /**
     * Read in the constructor, so changing it after the instance exists does not alter the queue;
     * when it is false, testSSL returns at once and initializing stays true.
     */
    public static boolean hasSSL = true;
    static boolean initializing = true;

    static Runnable OnInitialized;

    /**
     * An inner class, so showError can reach the outer context; showError expects ResponseData to
     * be a String.
     */
    public class ResponseObject {
        public boolean Success;
        public Object ResponseData;
        public int Error;

        public ResponseObject(boolean success, int error, Object data) {
            this.Success = success;
            this.Error = error;
            this.ResponseData = data;
        }

        public void showError() {
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    public interface MyResponse {
        void run(ResponseObject ro);
    }

    static void setServerBase(String v) {
        NetServices.SERVER_BASE = v;
        // A slash is inserted only when the base lacks a trailing one, so a base with or without
        // the trailing slash yields the same URL.
        NetServices.SERVER = "https://" + NetServices.SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    void testSSL() {
        if(!hasSSL)
            return;

        // The callback ignores the result, so initialization completes whether the login test
        // succeeds or fails.
        test(responseObject -> {
            NetServices.initializing = false;
            if(NetServices.OnInitialized != null)
                NetServices.OnInitialized.run();
        });
    }

    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetServices(context);
        }
        // Runs on every call, preferring the Keno20 base over the general club base; if clubInfo
        // is null, the current SERVER is kept.
        if(Globals.clubInfo != null && Globals.clubInfo.Keno20 != null)
            setServerBase(Globals.clubInfo.Keno20.BaseUrl);
        else if(Globals.clubInfo != null && Globals.clubInfo.BaseUrl != null)
            setServerBase(Globals.clubInfo.BaseUrl);

        return INSTANCE;
    }

    public NetServices(Context context) {
        this.context = context;
        if(hasSSL) {
            // For HTTPS, each connection is cast to HttpsURLConnection and given the platform
            // default socket factory and a verifier that delegates to the default; exceptions
            // while setting them are only printed.
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                    try {
                        httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            });
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    StringRequest test(final MyResponse mr) {
        String params = "&vUsername=" + "" + "&vPassword=" + "" + "&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(
                SERVER + LOGIN + params,
                response -> {
                    Log.d(NetServices.TAG, response);
                    // error stays -1 and data null when the body is not the expected JSON, and the
                    // result is still reported with Success true.
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        error = object.getInt("error");
                        data = object.getString("data");
                    } catch (JSONException error1) {
                        error1.printStackTrace();
                    }

                    ResponseObject o = new ResponseObject(true, error, data);
                    if (mr != null)
                        mr.run(o);
                },
                error -> {
                    ResponseObject o;
                    // On failure, the data is the VolleyError itself when it has a message,
                    // otherwise the Integer resource id R.string.erro, so its type varies.
                    if(error.getMessage() != null) {
                        error.printStackTrace();
                        o = new ResponseObject(false, -1, error);
                    } else {
                        o = new ResponseObject(false, -1, R.string.erro);
                    }

                    if (mr != null)
                        mr.run(o);
                });

        // A retry count of 0 means a single attempt within the 15 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    public StringRequest get(String method, final HashMap<String, String> params, final MyResponse mr) {
        // The ts value makes every request URL distinct; a null or missing Globals.userInfo fails
        // before the request is built.
        StringRequest stringRequest = new StringRequest(SERVER + method + "&vId=" + Globals.userInfo.Id + "&vUsername=" + encodeValue(Globals.userInfo.Username) +
                "&vPassword=" + encodeValue(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis() + paramsToString(params),
                response -> {
                    Log.d(NetServices.TAG, response);
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        error = object.getInt("error");
                        data = object.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ResponseObject o = new ResponseObject(true, error, data);
                    if (mr != null)
                        mr.run(o);
                },
                error -> {
                    error.printStackTrace();
                    ResponseObject o = new ResponseObject(false, -1, error.getMessage());
                    if (mr != null)
                        mr.run(o);
                });

        // Two-minute timeout with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2 * 60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    public StringRequest post(String method, final HashMap<String, String> params, final MyResponse mr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER + method + "&vId=" + Globals.userInfo.Id + "&vUsername=" + encodeValue(Globals.userInfo.Username) +
                "&vPassword=" + encodeValue(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis(),
                response -> {
                    Log.d(NetServices.TAG, response);
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        error = object.getInt("error");
                        data = object.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ResponseObject o = new ResponseObject(true, error, data);
                    if (mr != null)
                        mr.run(o);
                },
                error -> {
                    error.printStackTrace();
                    ResponseObject o = new ResponseObject(false, -1, error.getMessage());
                    if (mr != null)
                        mr.run(o);
                }) {
            // The caller's map is returned as is and sent as the form body.
            @Override
            protected Map<String, String> getParams() {

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2 * 60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

        return stringRequest;
    }

    /**
     * Builds "&key=value" pairs with both sides URL-encoded; the order follows HashMap iteration,
     * and a null map gives an empty string.
     */
    private String paramsToString(HashMap<String, String> params) {
        String paramsString = "";

        if (params != null) {
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                paramsString += "&" + encodeValue(entry.getKey()) + "=" + encodeValue(entry.getValue());
            }
        }

        return paramsString;
    }

    private static String encodeValue(String value) {
        try {
            // String.valueOf turns null into the text "null", which is then sent as that literal
            // word.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private static HostnameVerifier getHostnameVerifier() {
        // Each check delegates to the platform's default verifier, looked up at the time of
        // verification.
        return (hostname, session) -> {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }

}
