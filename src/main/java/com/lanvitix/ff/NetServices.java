/*
 * Wraps a Volley request queue for two HTTP back ends: an auth server for device authentication,
 * club lookup and registration, and a configurable service endpoint for login, tick and generic
 * get and post calls. One shared instance comes from getInstance, which also re-points the service
 * URL from Globals.clubInfo on every call. Each request method builds a query string and queues a
 * StringRequest with a 30-second timeout and no retries. It then reports back once through the
 * MyResponse callback with a ResponseObject holding a success flag, server error code and payload.
 * Several response handlers also overwrite the shared LastServerTime, and most of those pass it to
 * MyClock.adjust.
 */
package com.lanvitix.ff;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.classes.MyClock;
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
     * Query suffixes appended to SERVER; each picks a service function through the f parameter, so
     * extra parameters must start with an ampersand.
     */
    private static final String LOGIN = "?f=login";

    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    private static final String TICK_USER = "?f=tickUser";
    private static final String TAG = "NetServices";
    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls build only
     * one instance.
     */
    private static NetServices INSTANCE;

    private static final String SERVICE_PATH = "service/service_ff_beta3.php";
    /**
     * The derived URIs below are computed once at class initialization, so reassigning AUTH_SERVER
     * later does not change them.
     */
    public static String AUTH_SERVER = "https://www.portal-service.example/";
    /**
     * Empty until setServerBase runs; SERVER is rebuilt only there, so until then it holds the
     * scheme followed directly by SERVICE_PATH.
     */
    public static String SERVER_BASE = "";
    public static String AUTH_URI = AUTH_SERVER + "apk/auth.php";
    public static String AUTH_URI_BETA = AUTH_SERVER + "apk/auth_beta.php";
    public static String GET_CLUB_URI = AUTH_SERVER + "apk/getClub.php";
    public static String GET_CLUB_URI_BETA = AUTH_SERVER + "apk/getClub_beta.php";
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    /**
     * Chooses the HTTPS-only connection stack in the constructor, the scheme returned by
     * getServerBase, and whether testSSL sends its probe.
     */
    public static boolean hasSSL = true;
    /**
     * Run from testSSL's login callback, which also clears initializing.
     */
    static Runnable OnInitialized;
    static boolean initializing = true;
    /**
     * Used with zero retries, so a stalled request fails once after 30 seconds.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 30000;
    /**
     * Shared by every handler that parses a server time; each replaces the reference rather than
     * mutating it in place.
     */
    public static Calendar LastServerTime = Calendar.getInstance();

    private final RequestQueue queue;
    private final Context context;

    public static void setServerBase(String baseUrl) {
        SERVER_BASE = baseUrl;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    /**
     * Returns the scheme plus the raw base only, without SERVICE_PATH.
     */
    public static String getServerBase() {
        return (hasSSL ? "https://" : "http://") + SERVER_BASE;
    }

    /**
     * Sends a login with empty credentials and ignores its result; the callback fires on success
     * or error, then marks initialization done and runs OnInitialized. With hasSSL false it
     * returns at once, leaving initializing true and OnInitialized not run.
     */
    void testSSL() {
        if (!hasSSL) {
            return;
        }
        login("", "", object -> {
            initializing = false;
            if (OnInitialized != null) {
                OnInitialized.run();
            }
        });
    }

    /**
     * The first caller's context is kept for the instance's lifetime; later contexts are ignored.
     * Every call reapplies the base URL, preferring the nested club entry over the top-level
     * BaseUrl, and leaves SERVER unchanged when neither exists.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetServices(context);

        }

        if (Globals.clubInfo != null && Globals.clubInfo.FutebolFacil != null) {
            setServerBase(Globals.clubInfo.FutebolFacil.BaseUrl);
        } else if (Globals.clubInfo != null && Globals.clubInfo.BaseUrl != null) {
            setServerBase(Globals.clubInfo.BaseUrl);
        }
        return INSTANCE;
    }

    /**
     * With hasSSL true, every connection is cast to HttpsURLConnection, so each queued URL must be
     * https or the cast throws ClassCastException.
     */
    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            queue = Volley.newRequestQueue(context, new HurlStack() {

                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) super.createConnection(url);
                    // If setting the socket factory or verifier throws, the exception is printed
                    // and the connection is returned with its existing settings.
                    try {

                        httpsConn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsConn.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsConn;
                }
            });
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Sends a GET with the device serial, version, device id and a comma-joined list of product
     * ids in s. On success the whole parsed JSONObject is the payload with error -1. Invalid JSON
     * leaves the payload null, yet Success is still true.
     */
    public StringRequest auth(final MyResponse response) {
        final String url = AUTH_URI_BETA + "?" +
                "sn=" + Globals.DEVICE_SERIAL +
                "&v=" + Globals.VERSION_CODE +
                "&did=" + Globals.DEVICE_ID +
                "&s=" + Globals.PRODUCT_ID + "," + Globals.SENA_PRODUCT_ID + "," + Globals.QUINA_PRODUCT_ID + "," +
                Globals.LOTINHO_PRODUCT_ID + "," + Globals.KENO_PRODUCT_ID;

        StringRequest request = new StringRequest(url, response1 -> {
            response1 = response1.trim();
            Log.d(TAG, response1);
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response1);

                LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                // The key is case-sensitive in org.json; here it is "UTC", whereas getClub,
                // register, get and post read "utc". If it is missing, getString throws after the
                // object was parsed, so the payload survives but the clock is not adjusted.
                LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("UTC"));
                MyClock.adjust(LastServerTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.run(new ResponseObject(true, -1, responseObject));
            }
        }, error -> {
            ResponseObject responseObject;

            // Errors with a message pass the VolleyError itself; otherwise the payload is the
            // string resource id R.string.erro, which showError resolves through getString.
            if (error.getMessage() != null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            } else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }

            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
        return request;
    }

    /**
     * The club name is URI-encoded and the s list carries two more product ids than auth. The
     * success and error handling match auth, with the server time read from "utc".
     */
    public StringRequest getClub(String ClubeName, final MyResponse response) {
        final String url = GET_CLUB_URI_BETA + "?" +
                "sn=" + Globals.DEVICE_SERIAL +
                "&v=" + Globals.VERSION_CODE +
                "&name=" + android.net.Uri.encode(ClubeName) +
                "&s=" + Globals.PRODUCT_ID + "," + Globals.SENA_PRODUCT_ID + "," + Globals.QUINA_PRODUCT_ID + "," +
                Globals.LOTINHO_PRODUCT_ID + "," + Globals.KENO_PRODUCT_ID + "," + Globals.FF_PRODUCT_ID + ","+ Globals.QUINABR_PRODUCT_ID +
                "&did=" + Globals.DEVICE_ID;

        StringRequest request = new StringRequest(url, response1 -> {
            response1 = response1.trim();
            Log.d(TAG, response1);
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response1);
                LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("utc"));
                MyClock.adjust(LastServerTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.run(new ResponseObject(true, -1, responseObject));
            }
        }, error -> {
            ResponseObject responseObject;

            if (error.getMessage() != null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            } else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }

            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
        return request;
    }

    /**
     * The parameters start with an ampersand because LOGIN already holds the question mark.
     * ErrorCode stays -1 and Data null if "error" is absent; if only "data" is absent, ErrorCode
     * is set but Data stays null.
     */
    public StringRequest login(String username, String password, final MyResponse response) {

        String params = "&vUsername=" + android.net.Uri.encode(username) +
                "&vPassword=" + android.net.Uri.encode(password) +
                "&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        StringRequest request = new StringRequest(SERVER + LOGIN + params, response1 -> {

            Log.d(TAG, response1);
            JSONObject responseObject;
            int ErrorCode = -1;
            Object Data = null;
            try {
                responseObject = new JSONObject(response1);
                ErrorCode = responseObject.getInt("error");
                Data = responseObject.getString("data");

                // The time is optional here, checked with has, so a login reply without it still
                // completes without an exception.
                if (responseObject.has("UTC")) {
                    LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                    LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("UTC"));
                    MyClock.adjust(LastServerTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {
                response.run(new ResponseObject(true, ErrorCode, Data));
            }
        }, error -> {

            ResponseObject responseObject;

            if (error.getMessage() != null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            } else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }

            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }
    /**
     * Sends the stored credentials from getParamsString, so Globals.userInfo must be set before
     * calling. The reply is parsed like login's, but without touching the clock.
     */
    public StringRequest tickUser(final MyResponse response) {

        String params = getParamsString() + "&dId=" + Globals.DEVICE_ID;

        StringRequest request = new StringRequest(SERVER + TICK_USER + params, response1 -> {

            Log.d(TAG, response1);
            JSONObject responseObject;
            int ErrorCode = -1;
            Object Data = null;
            try {
                responseObject = new JSONObject(response1);
                ErrorCode = responseObject.getInt("error");
                Data = responseObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {
                response.run(new ResponseObject(true, ErrorCode, Data));
            }
        }, error -> {

            ResponseObject responseObject;

            if (error.getMessage() != null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            } else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }

            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }

    /**
     * Credentials come first, then the caller's extra parameters, whose values are encoded but
     * whose keys are not. LastServerTime is updated but MyClock is not. On failure the payload is
     * the error's message string, which may be null.
     */
    public StringRequest get(final String path, final HashMap<String, String> params, final MyResponse response) {

        StringRequest request = new StringRequest(SERVER + path + getParamsString() + paramsToString(params), response1 -> {
            Log.d(TAG, response1);
            JSONObject responseObject;
            int ErrorCode = -1;
            Object Data = null;
            try {
                responseObject = new JSONObject(response1);
                ErrorCode = responseObject.getInt("error");
                Data = responseObject.getString("data");
                // ErrorCode and Data are already assigned before this line, so a missing "utc"
                // only skips the time update.
                LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("utc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {
                response.run(new ResponseObject(true, ErrorCode, Data));
            }
        }, error -> {
            error.printStackTrace();
            ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }

    /**
     * Credentials and the timestamp travel in the URL query, while the caller's map is sent as the
     * form body through getParams. Parsing and error handling match get.
     */
    public StringRequest post(final String path, final HashMap<String, String> params, final MyResponse response) {

        StringRequest request = new StringRequest(Request.Method.POST, SERVER + path + getParamsString(), response1 -> {
            Log.d(TAG, response1);
            JSONObject responseObject;
            int ErrorCode = -1;
            Object Data = null;
            try {
                responseObject = new JSONObject(response1);
                ErrorCode = responseObject.getInt("error");
                Data = responseObject.getString("data");
                LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("utc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response != null) {
                response.run(new ResponseObject(true, ErrorCode, Data));
            }
        }, error -> {
            error.printStackTrace();
            ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
            if (response != null) {
                response.run(responseObject);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Returns the caller's map as is; Volley encodes its entries into the request
                // body.
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }
    /**
     * Uses android.os.Build.SERIAL instead of Globals.DEVICE_SERIAL, sends a fixed s of 0, and
     * sets cf to 1 for a club account or 0 otherwise. The reply is handled like auth's.
     */
    public StringRequest register(String username, String password, boolean isClub, final MyResponse response) {
        final String url = AUTH_SERVER + "apk/register.php" + "?" +
                "sn=" + android.os.Build.SERIAL +
                "&v=" + Globals.VERSION_CODE +
                "&did=" + Globals.DEVICE_ID +
                "&un=" + android.net.Uri.encode(username) +
                "&pw=" + android.net.Uri.encode(password) +
                "&s=0" +
                "&cf=" + (isClub ? "1" : "0");

        StringRequest request = new StringRequest(url, response1 -> {
            response1 = response1.trim();
            Log.d(TAG, response1);
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response1);
                LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                LastServerTime = Globals.mysqlDateToCalendar(responseObject.getString("utc"));
                MyClock.adjust(LastServerTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.run(new ResponseObject(true, -1, responseObject));
            }
        }, error -> {
            ResponseObject responseObject;

            if (error.getMessage() != null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            } else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }

            if (response != null) {
                response.run(responseObject);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
        return request;
    }

    /**
     * Builds one "&key=value" pair per entry. For example, a map holding id mapped to 7 gives
     * "&id=7", and a null or empty map gives "". Pair order follows HashMap iteration and is not
     * fixed.
     */
    private String paramsToString(HashMap<String, String> params) {
        String result = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result += "&" + entry.getKey() + "=" + android.net.Uri.encode(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Throws NullPointerException if Globals.userInfo is null. The ts value is the current time in
     * milliseconds, so two calls in different milliseconds produce different URLs.
     */
    private String getParamsString() {

        return "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + android.net.Uri.encode(Globals.userInfo.Username) +
                "&vPassword=" + android.net.Uri.encode(Globals.Password) +
                "&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Delegates each check to the platform's default verifier, fetched at verification time.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            // Verify that host name is valid
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }


    /**
     * Success means an HTTP response arrived, not that the server reported no error; Error is -1
     * when no code was parsed. ResponseData may be a JSONObject, String, Throwable, Integer
     * resource id or null.
     */
    public class ResponseObject {
        public boolean Success;
        public Object ResponseData;
        public int Error;

        public ResponseObject(boolean success, int error, Object data) {
            Success = success;
            Error = error;
            ResponseData = data;
        }

        /**
         * Picks the message by payload type: an Integer is looked up as a string resource, a
         * Throwable gives its message, and anything else is cast to String, so it must be a String
         * or null.
         */
        public void showError() {
            Globals.showMessage(NetServices.this.context, ResponseData instanceof Integer
                    ? NetServices.this.context.getString((Integer) ResponseData)
                    : ResponseData instanceof Throwable ? ((Throwable) ResponseData).getMessage() : (String) ResponseData);
        }
    }

    /**
     * Invoked once per request on either the success or the error path, on Volley's delivery
     * thread, which is the main thread by default.
     */
    public interface MyResponse {
        void run(ResponseObject responseObject);
    }
}
