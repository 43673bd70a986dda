/*
 * Sends requests to a single PHP service endpoint through one Volley queue and passes each JSON
 * reply to a callback as a ResponseObject. The action is chosen by the ?f= query constants. get
 * and post add the user id, encoded credentials, app version and a timestamp; get puts its
 * parameters in the URL and post sends them as form fields. getInstance creates the shared
 * instance once and points SERVER at the club's base URL on every call. testSSL sends a login call
 * with no credentials, and its completion clears initializing and runs OnInitialized.
 */
package com.lanvitix.lotinha;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices
{
    private static final String TAG = "NetServices";
    public static String SERVER_BASE = "";
    private static final String SERVICE_PATH = "service/service_lotinho_beta3.php";
    /**
     * Built from SERVER_BASE as it stands when the class loads; setServerBase rebuilds it, so
     * requests reach the intended host only after that call.
     */
    private static String SERVER = "https://" + NetServices.SERVER_BASE + SERVICE_PATH;

    private static final String LOGIN = "?f=login";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";

    public static boolean hasSSL = true;
    static boolean initializing = true;
    static Runnable OnInitialized;
    private static NetServices INSTANCE = null;
    private final Context context;
    private final RequestQueue queue;
    /**
     * Base timeout in milliseconds; test uses it as is, while get and post use eight times this
     * value.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;

    public static void setServerBase(String base)
    {
        SERVER_BASE = base;
        // Adds a slash only when the base lacks one, so the bases "x" and "x/" produce the same
        // URL.
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    private static HostnameVerifier getHostnameVerifier()
    {
        // Each check is delegated to the platform default verifier at the time of the call.
        return (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    void testSSL()
    {
        // With hasSSL false the test is never sent, so initializing stays true and OnInitialized
        // never runs.
        if(!hasSSL) return;

        // The result is ignored, and test calls back on both the reply path and the error path, so
        // initialization completes whether or not the server answered.
        test(result ->
        {
            initializing = false;
            if (OnInitialized != null) OnInitialized.run();
        });
    }

    /**
     * Synchronized so only one instance is created; later calls ignore their context but still
     * refresh the server base. The club's Lotinho base URL is preferred over its general one, and
     * SERVER is left unchanged when there is no club info.
     */
    public static synchronized NetServices getInstance(Context context)
    {
        if (null == INSTANCE)
        {
            INSTANCE = new NetServices(context);
        }
        if(Globals.clubInfo!=null&&Globals.clubInfo.Lotinho!=null)
        {
            setServerBase(Globals.clubInfo.Lotinho.BaseUrl);
        }else
        if(Globals.clubInfo!=null&&Globals.clubInfo.BaseUrl!=null)
        {
            setServerBase(Globals.clubInfo.BaseUrl);
        }
        return INSTANCE;
    }

    public NetServices(Context ctx)
    {
        context = ctx;

        // hasSSL is read only here, so changing it after the instance exists does not change the
        // queue.
        if(hasSSL)
        {
            queue = Volley.newRequestQueue(context, new HurlStack()
            {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException
                {
                    // Each connection from this stack is cast to HttpsURLConnection and given the
                    // default socket factory and the verifier above; if setting them fails, the
                    // error is printed and the connection is returned as is.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try
                    {
                        httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            });
        }else
        {
            queue = Volley.newRequestQueue(context);
        }
    }

    StringRequest test(NetServices.MyResponse response)
    {
        // Login call with an empty username and password that sends only the version code and
        // device id.
        String url = SERVER + LOGIN + "&vUsername=&vPassword=&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                responseString ->
                {
                    Log.d(TAG, responseString);

                    // These defaults remain when the reply is not valid JSON or lacks a field, so
                    // error stays -1 and data stays null. Success is still true, because the HTTP
                    // call itself succeeded. getInt runs first, so a reply missing "data" still
                    // keeps its parsed error code.
                    int error = -1;
                    String data = null;

                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseString);
                        error = jsonObject.getInt("error");
                        data = jsonObject.getString("data");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (response != null) response.run(new ResponseObject(true, error, data));
                },
                error ->
                {
                    ResponseObject responseObject;
                    // The data is the VolleyError itself when it has a message, and otherwise the
                    // int resource id R.string.erro, so its type differs between these cases.
                    if(error.getMessage()!=null)
                    {
                        error.printStackTrace();
                        responseObject = new ResponseObject(false, -1, error);
                    }else responseObject = new ResponseObject(false, -1, R.string.erro);
                    if (response != null) response.run(responseObject);
                });

        // Set the RetryPolicy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sent with the policy set above, which gives a 15000 ms timeout and no retries.
        queue.add(stringRequest);

        return stringRequest;
    }

    public StringRequest get(String method, HashMap<String, String>params, MyResponse response)
    {
        // The millisecond ts makes each request URL distinct; any extra params follow, with values
        // URL-encoded and keys as given.
        String url = SERVER + method + "&vId=" + Globals.userInfo.Id + "&vUsername=" + encode(Globals.userInfo.Username) + "&vPassword=" + encode(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis()
                + paramsToString(params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                responseString ->
                {
                    Log.d(TAG, responseString);

                    int error = -1;
                    String data = null;

                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseString);
                        error = jsonObject.getInt("error");
                        data = jsonObject.getString("data");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (response != null) response.run(new ResponseObject(true, error, data));
                },
                error ->
                {
                    error.printStackTrace();
                    // Here the data is the error's message string, which may be null.
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) response.run(responseObject);
                });

        // Set the RetryPolicy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS * 8, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Timeout is 8 × 15000 = 120000 ms with no retries, and post uses the same policy.
        queue.add(stringRequest);

        return stringRequest;
    }

    public StringRequest post(String method, HashMap<String, String>params, MyResponse response)
    {
        // Same query as get but without params, which go in the POST body through getParams.
        String url = SERVER + method + "&vId=" + Globals.userInfo.Id + "&vUsername=" + encode(Globals.userInfo.Username) + "&vPassword=" + encode(Globals.Password) + "&v=" + Globals.VERSION_CODE + "&ts=" + Calendar.getInstance().getTimeInMillis();

        StringRequest stringRequest = new StringRequest (Request.Method.POST, url,
                responseString ->
                {
                    Log.d(TAG, responseString);

                    int error = -1;
                    String data = null;

                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseString);
                        error = jsonObject.getInt("error");
                        data = jsonObject.getString("data");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (response != null) response.run(new ResponseObject(true, error, data));
                },
                error ->
                {
                    error.printStackTrace();
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) response.run(responseObject);
                }){
            @Override
            protected Map<String,String> getParams(){
                // Volley form-encodes this map as the request body, and a null or empty map sends
                // no body.
                return params;
            }
        };

        // Set the RetryPolicy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS * 8, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

        return stringRequest;
    }

    public interface MyResponse
    {
        void run(ResponseObject result);
    }

    /**
     * Inner (non-static) class so that showError can use the owning instance's context. Success
     * means an HTTP reply arrived, Error holds the server's "error" field or -1, and ResponseData
     * holds the "data" string or the error detail.
     */
    public class ResponseObject
    {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int error, Object data)
        {
            Success = success;
            Error = error;
            ResponseData = data;
        }

        public void showError()
        {
            // Casts ResponseData to String, so this expects the data to be a string.
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    /**
     * Builds "&key=value" pairs in HashMap iteration order, which is unspecified; {"a": "x y"}
     * gives "&a=x+y", and a null map gives an empty string.
     */
    private String paramsToString(HashMap<String, String> params)
    {
        String pstring = "";
        if(params!=null)
        for (Map.Entry<String, String> p : params.entrySet())
        {
            pstring += "&" + p.getKey() + "=" + encode(p.getValue());
        }
        return pstring;
    }

    private static String encode(String s)
    {
        try
        {
            // String.valueOf turns null into the text "null", which is then sent; UTF-8 is always
            // supported, so the fallback return is not reached in practice.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return s;
        }
    }

}
