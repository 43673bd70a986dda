/*
 * Sends the app's lottery-service requests through one Volley queue and hands each answer back as
 * a ResponseObject. getInstance creates the single instance and re-points the static SERVER URL
 * from Globals.clubInfo, so setServerBase must have run before get, post or test build their URLs
 * from it. Each request appends a function name (one of the "?f=" constants) to SERVER, adds
 * credential, version and timestamp fields, and parses a JSON body with an integer "error" and a
 * string "data". testSSL sends a login probe and, whatever its outcome, clears initializing and
 * runs the static OnInitialized callback.
 */
package com.lanvitix.quininha;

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
     * Run by testSSL's probe callback; it is static and read only when the probe answers, so it
     * must be set before then to fire.
     */
    static Runnable OnInitialized;
    public static boolean hasSSL = true;
    public static String SERVER_BASE  ="";
    /**
     * Built at class load while SERVER_BASE is still empty, so it has no host until setServerBase
     * replaces it.
     */
    private static String SERVER = "https://"+SERVER_BASE+NetServices.SERVICE_PATH;
    private static final String TAG = "NetServices";
    private static final String LOGIN = "?f=login";

    private static final String SERVICE_PATH = "service/service_quina_beta3.php";

    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";

    private final RequestQueue queue;
    private final Context context;
    /**
     * Starts true and is cleared only by testSSL's callback; when hasSSL is false, testSSL returns
     * early and this stays true.
     */
    static boolean initializing=true;

    /**
     * Timeout for the test probe only; get and post use 120000 ms instead.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;

    public static void setServerBase(String url) {
        SERVER_BASE = url;
        SERVER = "https://"+SERVER_BASE+(SERVER_BASE.endsWith("/") ? "":"/")+SERVICE_PATH;
    }

    /**
     * The callback given to test runs on both a reply and a network failure, so initialization
     * completes even when the server cannot be reached.
     */
    void testSSL() {
        if(!NetServices.hasSSL) return;
        test(response -> {
            initializing=false;
            if(OnInitialized!=null) OnInitialized.run();
        });
    }
    private static NetServices INSTANCE= null;
    /**
     * Keeps the first Context it is given, and later calls reuse that instance. Each call still
     * reapplies the server base, preferring clubInfo.Quina.BaseUrl over clubInfo.BaseUrl, and
     * leaves SERVER unchanged when clubInfo is null.
     */
    public static synchronized NetServices getInstance(Context context){
        if(INSTANCE == null) {
            INSTANCE = new NetServices(context);
        }
        if(Globals.clubInfo!=null&&Globals.clubInfo.Quina!=null ) NetServices.setServerBase(Globals.clubInfo.Quina.BaseUrl);
        else if(Globals.clubInfo!=null&&Globals.clubInfo.BaseUrl!=null) NetServices.setServerBase(Globals.clubInfo.BaseUrl);
        return INSTANCE;
    }

    /**
     * With hasSSL set, the queue's HurlStack casts every connection to HttpsURLConnection and
     * installs the platform default socket factory plus the delegating verifier from
     * getHostnameVerifier. If that setup throws, the connection is still returned with whatever
     * settings it already had. Without hasSSL, a default queue is built.
     */
    public NetServices(Context context) {
        this.context = context;

        // Set up the network to use HttpURLConnection as the HTTP client.
        if (NetServices.hasSSL){
            queue = Volley.newRequestQueue(this.context, new HurlStack(){
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        httpsUrlConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsUrlConnection.setHostnameVerifier(getHostnameVerifier());
                        return httpsUrlConnection;
                    }catch (Exception e) {
                        e.printStackTrace();
                        return httpsUrlConnection;
                    }
                }
            });
        }
        else queue = Volley.newRequestQueue(context);
    }
    /**
     * Sends the login function with empty username and password, plus the version code and device
     * id. A reply always gives Success true; if the body is not the expected JSON, Error stays -1
     * and data stays null, or only data is null when "error" parsed but "data" did not.
     */
    StringRequest test(MyResponse response) {
        String action=SERVER+LOGIN;
        action+="&vUsername=&vPassword=";
        action+="&v="+ Globals.VERSION_CODE+"&dId="+Globals.DEVICE_ID;

        final StringRequest request = new StringRequest(Request.Method.GET, action, remoteResponse -> {
            Log.d(TAG, remoteResponse);
            int error = -1;
            String data = null;
            try {
                JSONObject jsonObject = new JSONObject(remoteResponse);
                error = jsonObject.getInt("error");
                data = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(response!=null) response.run(new ResponseObject(true, error,data));

        }, error -> {
            // On a network failure, ResponseData is the VolleyError itself when it has a message,
            // otherwise the int resource id R.string.erro.
            ResponseObject responseObject;
            if(error.getMessage()!=null) {
                error.printStackTrace();
                responseObject = new ResponseObject(false, -1, error);
            }
            else {
                responseObject = new ResponseObject(false, -1, R.string.erro);
            }
            if (response != null)
                response.run(responseObject);
        });
        // A 15 s timeout with zero retries, so a single failed attempt goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }
    /**
     * The method string must start the query, as the "?f=" constants do, because everything after
     * it is joined with "&". The ts field is the current time in milliseconds, so calls a
     * millisecond apart get different URLs. Extra params come last, via paramsToString.
     * Globals.userInfo must be set before calling.
     */
    public StringRequest get(String method, HashMap<String, String> params, MyResponse response) {
        String action = SERVER + method;
        action += "&vId="+ Globals.userInfo.Id + "&vUsername=" + android.net.Uri.encode(Globals.userInfo.Username) + "&vPassword=" + android.net.Uri.encode(Globals.Password)
                +"&v="+ Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis()+paramsToString(params);


        // Success only means an HTTP reply arrived; the server's own result is in Error, which
        // stays -1 when the body is not JSON with an int "error".
        final StringRequest request = new StringRequest(Request.Method.GET, action, remoteResponse -> {
            Log.d(TAG, remoteResponse);
            int error = -1;
            String data = null;
            try {
                JSONObject jsonObject = new JSONObject(remoteResponse);
                error = jsonObject.getInt("error");
                data = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(response!=null) response.run(new ResponseObject(true, error,data));

        }, error -> {
            error.printStackTrace();
            // Here ResponseData is the error's message string, which can be null.
            ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
            if (response != null)
                response.run(responseObject);
        });
        // 12*10000 = 120000 ms, a two-minute timeout, with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12*10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }
    /**
     * Builds the same credential query as get, but params are not added to the URL; Volley reads
     * them through getParams and sends them as the form body.
     */
    public StringRequest post(String method, HashMap<String, String> params, MyResponse response) {
        String action = SERVER + method;
        action += "&vId="+ Globals.userInfo.Id + "&vUsername=" + android.net.Uri.encode(Globals.userInfo.Username) + "&vPassword=" + android.net.Uri.encode(Globals.Password)
                +"&v="+ Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis();

        final StringRequest request = new StringRequest(Request.Method.POST, action, remoteResponse -> {
            Log.d(TAG, remoteResponse);
            int error = -1;
            String data = null;
            try {
                JSONObject jsonObject = new JSONObject(remoteResponse);
                error = jsonObject.getInt("error");
                data = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(response!=null) response.run(new ResponseObject(true, error,data));

        }, error -> {
            error.printStackTrace();
            ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
            if (response != null)
                response.run(responseObject);
        }) {
            // Hands Volley the caller's map itself rather than a copy.
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                12*10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return request;
    }
    /**
     * Keys are written raw and values URI-encoded, in HashMap iteration order; e.g. {id="5 6"}
     * gives "&id=5%206", and a null or empty map gives "".
     */
    private String paramsToString(HashMap<String,String> params) {
        String result="";
        if(params!=null){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result+="&"+entry.getKey()+"="+android.net.Uri.encode(entry.getValue());
            }
        }
        return result;
    }
    /**
     * Called once per request with the outcome; test, get and post call it for both replies and
     * failures, and skip it when it is null.
     */
    public interface MyResponse {
        void run(ResponseObject response);
    }
    /**
     * The returned verifier looks up the platform default on each check and returns that verdict
     * unchanged.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }

    /**
     * An inner, non-static class, so showError can reach the owning instance's context. Success
     * false marks a transport failure with Error -1; otherwise Error holds the server's code.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;
        public ResponseObject(boolean success, int error, Object data) {
            this.Success = success;
            Error = error;
            ResponseData = data;
        }
        /**
         * Passes ResponseData, cast to String, to Globals.showMessage with the Context held by
         * NetServices.
         */
        public void showError() {
            Globals.showMessage(context, (String)ResponseData);
        }
    }
}
