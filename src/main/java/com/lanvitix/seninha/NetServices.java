/*
 * Sends Volley HTTP requests to a PHP service path under a configurable base host. getInstance
 * creates the single instance on first use, and on every call points SERVER at the Sena base URL
 * from Globals.clubInfo, falling back to the club's BaseUrl. get and post append the user id,
 * credentials, version and a timestamp to the query string. Each response body is parsed as JSON
 * with "error" and "data" fields and wrapped in a ResponseObject for the MyResponse callback.
 * testSSL sends a login probe and, when it completes, clears initializing and runs OnInitialized.
 */
package com.lanvitix.seninha;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {

    /**
     * Host, optionally with a path, that is set through setServerBase.
     */
    public static String SERVER_BASE;
    private static final String SERVICE_PATH = "service/service_sena_beta3.php";
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    private static final String LOGIN = "?f=login";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    private static final String TAG = "NetServices";
    /**
     * Decides in the constructor whether the queue uses the HTTPS-specific stack, and whether
     * testSSL sends its probe at all.
     */
    public static boolean hasSSL = true;
    private static NetServices INSTANCE;

    /**
     * Stays true until the probe sent by testSSL gets a response or an error, since test invokes
     * the callback on both paths.
     */
    static boolean initializing = true;
    static Runnable OnInitialized;

    static void setServerBase(String serverBase) {
        SERVER_BASE = serverBase;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    final static int MY_SOCKET_TIMEOUT_MS = 15000;
    private final RequestQueue queue;
    private final Context context;

    void testSSL() {
        if (!hasSSL) return;

        test(response -> {
            initializing = false;
            if (OnInitialized != null) OnInitialized.run();
        });
    }

    /**
     * The base URL is reapplied on every call, not only when the instance is created, so later
     * changes to Globals.clubInfo take effect on the next request. If neither URL is present, the
     * previous SERVER is kept.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetServices(context);
        }

        if (Globals.clubInfo != null && Globals.clubInfo.Sena != null)
            setServerBase(Globals.clubInfo.Sena.BaseUrl);
        else if (Globals.clubInfo != null && Globals.clubInfo.BaseUrl != null)
            setServerBase(Globals.clubInfo.BaseUrl);

        return INSTANCE;
    }

    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // Every connection is cast to HttpsURLConnection, so this stack expects https URLs,
            // which SERVER always is. The default socket factory and a verifier are then set. Any
            // exception there is logged, and the connection is returned as created.
            queue = Volley.newRequestQueue(context, new HurlStack() {

                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    final HttpsURLConnection result = (HttpsURLConnection) super.createConnection(url);
                    try {
                        result.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        result.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    StringRequest test(final MyResponse callback) {

        // Login probe with an empty username and password, carrying only the app version and the
        // device id.
        final String url = SERVER + LOGIN + "&vUsername=&vPassword=&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d(TAG, response);

                    // If the body isn't JSON or lacks either key, error stays -1 and data null,
                    // yet the callback still reports Success true.
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject respObj = new JSONObject(response);
                        error = respObj.getInt("error");
                        data = respObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) callback.run(new ResponseObject(true, error, data));
                }, error -> {
                    final ResponseObject ro;
                    // ResponseData holds the VolleyError itself when it has a message, and
                    // otherwise the int resource id of the generic error string.
                    if (error.getMessage() != null) {
                        error.printStackTrace();
                        ro = new ResponseObject(false, -1, error);
                    } else
                        ro = new ResponseObject(false, -1, R.string.erro);
                    if (callback != null) callback.run(ro);
                }
        );

        // 15000 ms timeout with zero retries, so a slow server reports failure after one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

        return stringRequest;
    }

    public StringRequest get(String apiMethod, final HashMap<String, String> params, final MyResponse callback) {

        // Requires Globals.userInfo to be set. Username, password and parameter values are
        // URL-encoded, and the millisecond timestamp makes each URL distinct.
        final String url = SERVER + apiMethod + "&vId=" + Globals.userInfo.Id + "&vUsername=" + android.net.Uri.encode(Globals.userInfo.Username) + "&vPassword=" + android.net.Uri.encode(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis() + paramsToString(params);

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d(TAG, response);

                    int error = -1;
                    String data = null;
                    try {
                        JSONObject respObj = new JSONObject(response);
                        error = respObj.getInt("error");
                        data = respObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) callback.run(new ResponseObject(true, error, data));
                }, error -> {
                    error.printStackTrace();
                    ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                    if (callback != null) callback.run(ro);
                }
        );

        // 15000 × 8 = 120000 ms timeout with no retries, for the heavier data calls.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

        return stringRequest;
    }

    public StringRequest post(String apiMethod, final HashMap<String, String> params, final MyResponse callback) {

        // Unlike get, params are not added to the URL here; they go in the request body through
        // getParams.
        final String url = SERVER + apiMethod + "&vId=" + Globals.userInfo.Id + "&vUsername=" + android.net.Uri.encode(Globals.userInfo.Username) + "&vPassword=" + android.net.Uri.encode(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis();

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d(TAG, response);

                    int error = -1;
                    String data = null;
                    try {
                        final JSONObject respObj = new JSONObject(response);
                        error = respObj.getInt("error");
                        data = respObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) callback.run(new ResponseObject(true, error, data));
                }, error -> {
                    error.printStackTrace();
                    ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                    if (callback != null) callback.run(ro);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

        return stringRequest;
    }

    /**
     * Values are URL-encoded but keys are not, e.g. {a: "x y"} gives "&a=x%20y". A null or empty
     * map gives "".
     */
    private String paramsToString(HashMap<String, String> params) {
        String s = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                s += "&" + entry.getKey() + "=" + android.net.Uri.encode(entry.getValue());
            }
        }
        return s;
    }

    /**
     * Delegates every check to the platform's default hostname verifier.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        };
    }

    public interface MyResponse {
        void run(final ResponseObject response);
    }

    /**
     * An inner, not static, class, so that showError can use the outer instance's context.
     * ResponseData holds the data string, an error message, a VolleyError or a resource id,
     * depending on which path created it.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int error, Object data) {
            this.Success = success;
            this.Error = error;
            this.ResponseData = data;
        }

        public void showError() {
            Globals.showMessage(context, (String) ResponseData);
        }
    }

}
