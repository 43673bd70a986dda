/*
 * Sends requests to one PHP service endpoint through a Volley queue and reports each outcome to a
 * MyResponse callback as a ResponseObject. getInstance keeps one shared instance and, on every
 * call, points the endpoint at the base URL from Globals.clubInfo, preferring the Sena entry. get
 * and post add the user id, encoded username and password, version code and a timestamp to the
 * query string. get also appends the caller's params to the URL, while post sends them as the form
 * body. testSSL sends a login probe with empty credentials and, once any reply or error arrives,
 * clears initializing and runs OnInitialized.
 */
package com.lanvitix.super4;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
    private static final String TAG = "NetServices";

    /**
     * Action selectors begin with "?f=" because each is appended directly after SERVER, and every
     * later parameter is joined with "&".
     */
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    private static final String LOGIN = "?f=login";

    /**
     * test uses this value as is, while get and post multiply it by 8, giving 120000 ms.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;

    public static String SERVER_BASE;
    /**
     * This is built from SERVER_BASE at class initialization, and setServerBase replaces it.
     */
    private static String SERVER = "https://" + SERVER_BASE + "service/service_super4_beta3.php";
    private static final String SERVICE_PATH = "service/service_super4_beta3.php";
    /**
     * The constructor reads this flag once to choose the queue's HTTP stack, so changing it later
     * does not affect an existing queue. testSSL also returns early when it is false.
     */
    public static boolean hasSSL = true;
    /**
     * This flag is cleared only by the callback that testSSL registers.
     */
    static boolean initializing = true;
    static Runnable OnInitialized;

    private final Context context;
    private final RequestQueue queue;
    private static NetServices INSTANCE;

    static void setServerBase(String base){
        SERVER_BASE = base;
        SERVER = "https://" +SERVER_BASE +(SERVER_BASE.endsWith("/") ? "" : "/")+ SERVICE_PATH;
    }

    /**
     * The callback ignores the ResponseObject, so either a server reply or a network failure marks
     * initialization as finished.
     */
    void testSSL(){
        if(!hasSSL)
            return;
        test(resposta -> {
            initializing = false;
            if(OnInitialized != null)
                OnInitialized.run();
        });
    }

    /**
     * Being synchronized, concurrent first calls still create only one instance, and that instance
     * keeps the first caller's context. The server base is re-applied on every call. When clubInfo
     * is null, or has neither a Sena entry nor a BaseUrl, SERVER is left unchanged.
     */
    public static synchronized NetServices getInstance(final Context context)
    {
        if (INSTANCE == null) {
            INSTANCE = new NetServices(context);
        }

        if (Globals.clubInfo != null && Globals.clubInfo.Sena != null)
        {
            NetServices.setServerBase(Globals.clubInfo.Sena.BaseUrl);
        }
        else if (Globals.clubInfo != null && Globals.clubInfo.BaseUrl != null)
        {
            NetServices.setServerBase(Globals.clubInfo.BaseUrl);
        }

        return INSTANCE;
    }
    public NetServices(Context context)
    {
        this.context = context;
        // With SSL, each connection is cast to HttpsURLConnection, so every URL sent through this
        // queue must use https. setServerBase always builds one.
        if(hasSSL)
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                    try
                    {
                        // The default socket factory and the hostname verifier are set explicitly
                        // on each connection. If this fails, the stack trace is printed and the
                        // connection is used as created.
                        SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                        urlConnection.setSSLSocketFactory(sslSocketFactory);
                        urlConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return urlConnection;
                }
            });
        else
            queue = Volley.newRequestQueue(context);
    }

    /**
     * Sends a login call with empty username and password plus the version code and device id. It
     * uses a 15 s timeout and makes no retry.
     */
    StringRequest test(final MyResponse response){
        String url = SERVER + LOGIN + "&vUsername=&vPassword=&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;
        StringRequest request = new StringRequest(url,
                s -> {
                    Log.d("NetServices", s);
                    JSONObject json = null;
                    int error = -1;
                    String errmess = null;

                    try {
                        // For a reply such as {"error":0,"data":"ok"}, the callback gets Success
                        // true, Error 0 and data "ok". If the reply is not JSON, the exception is
                        // printed and the callback still gets Success true with Error -1 and null
                        // data.
                        json = new JSONObject(s);
                        error = json.getInt("error");
                        String res = json.getString("data");
                        errmess = res;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, errmess));
                },
                volleyError -> {
                    ResponseObject resp;
                    // On failure, ResponseData is the VolleyError object when it has a message,
                    // and otherwise the int resource id R.string.erro, not a String.
                    if (volleyError.getMessage() != null) {
                        volleyError.printStackTrace();
                        resp = new ResponseObject(false, -1, volleyError);
                    } else {
                        resp = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null)
                        response.run(resp);
                }
        );
        // The arguments are timeout, zero retries and the default backoff, so exactly one attempt
        // is made.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }

    /**
     * Globals.userInfo must be set, since its fields are read here. For example, GET_PRIZES with
     * params {k="a b"} yields SERVER +
     * "?f=getPrizes&vId=…&vUsername=…&vPassword=…&v=…&ts=<millis>&k=a+b".
     */
    public StringRequest get(String address, HashMap<String, String> params, final MyResponse response) {
        String url = SERVER + address +
                "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + encode(Globals.Password) +
                "&v=" + Globals.VERSION_CODE +
                "&ts="+java.util.Calendar.getInstance().getTimeInMillis()
                +paramsToString(params);
        StringRequest request = new StringRequest(url,
                s -> {
                    Log.d(TAG, s);
                    JSONObject json = null;
                    int error = -1;
                    String errmess = null;

                    try {
                        json = new JSONObject(s);
                        error = json.getInt("error");
                        String res = json.getString("data");
                        errmess = res;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, errmess));
                },
                volleyError -> {
                    // Unlike test, ResponseData here is always the error's message string, which
                    // may be null.
                    volleyError.printStackTrace();
                    ResponseObject resp;
                    resp = new ResponseObject(false, -1, volleyError.getMessage());
                    if (response != null)
                        response.run(resp);
                }
        );
        // With a 120000 ms timeout and zero retries, a slow reply is awaited once and never
        // re-sent.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS*8, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }

    /**
     * Credentials go in the query string exactly as in get, but params are not added to the URL.
     * They are returned from getParams, and Volley form-encodes them as the POST body. A null or
     * empty map sends no body.
     */
    public StringRequest post(String address, final HashMap<String, String> params, final MyResponse response) {
        String url = SERVER + address +
                "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + encode(Globals.Password) +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + java.util.Calendar.getInstance().getTimeInMillis();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                s -> {
                    Log.d(TAG, s);
                    JSONObject json = null;
                    int error = -1;
                    String errmess = null;

                    try {
                        json = new JSONObject(s);
                        error = json.getInt("error");
                        String res = json.getString("data");
                        errmess = res;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, errmess));
                },
                volleyError -> {
                    volleyError.printStackTrace();
                    ResponseObject resp;
                    resp = new ResponseObject(false, -1, volleyError.getMessage());
                    if (response != null)
                        response.run(resp);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS*8, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }

    /**
     * Keys are appended unencoded and values are URL-encoded. HashMap iteration order is
     * unspecified, so the order of parameters may vary between calls. For example, {"id"="5 7"}
     * gives "&id=5+7", and a null map gives "".
     */
    private String paramsToString(HashMap<String, String> params) {
        String res = "";
        if (params == null) return res;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            res += "&" + entry.getKey() + "=" + encode(entry.getValue());
        }
        return res;
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before encoding.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this fallback returns the raw text only in
            // theory.
            return String.valueOf(value);
        }
    }

    /**
     * Each request calls this at most once, with either the success or the error result. Volley
     * delivers both on the main thread.
     */
    public interface MyResponse {
        public void run(ResponseObject object);
    }

    /**
     * As an inner class, it needs a NetServices instance, whose context showError uses. Success
     * only means an HTTP reply arrived. The server's own status is in Error, where -1 marks a
     * parse or network failure.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int error, Object responseData) {
            Success = success;
            Error = error;
            ResponseData = responseData;
        }

        public void showError() {
            // The cast requires ResponseData to be a String or null, as from get, post or a
            // successful test reply, not the VolleyError or resource id that test's error path can
            // store.
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    /**
     * The returned verifier fetches the platform default verifier on each check and returns that
     * verifier's result.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }
}
