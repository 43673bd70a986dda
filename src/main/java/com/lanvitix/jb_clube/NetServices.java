/*
 * Builds and sends HTTP requests with Volley to a club server and an authentication server, parses
 * each JSON reply and passes the result to a MyResponse callback as a ResponseObject. The
 * constructor applies the current static SERVER_BASE, which also creates this instance's request
 * queue. testSSL then asks getClub for the fixed club, reads the club's base URL from the reply
 * and calls setServerBase. That rewrites the static SERVER that login, the tick calls, get and
 * post prepend to their endpoint constants, and it rebuilds the queue. Every request uses a
 * 30-second timeout with no retries and is returned after being queued. Replies carrying a utc or
 * UTC field refresh the static LastServerTime, which all instances share.
 */
package com.lanvitix.jb_clube;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.MyClock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-instance state is only the Context and the request queue; server addresses, endpoint paths
 * and the last server time are static and shared by every instance.
 */
public class NetServices {

    /**
     * Used to create the request queue, to resolve string resources in showError, and to show the
     * testSSL messages.
     */
    private final Context context;
    /**
     * Replaced by a new queue on every setServerBase call; requests already added stay in the
     * queue they were added to.
     */
    private RequestQueue queue;

    private static final String TAG = "NetServices";

    private static final boolean DEBUG = false;

    /**
     * Read once at class initialization from a system property, falling back to the built-in
     * default; the constants below that are concatenated from it are fixed at that moment, so
     * later reassignment only affects getSiteFriendly and getMyLink.
     */
    public static String AUTH_SERVER = System.getProperty("jbclube.auth_server", "https://www.game-portal.example/");

    /**
     * Relative script path; the endpoint constants below join it to SERVER, so SERVER must end
     * with a slash for the address to be valid.
     */
    private static final String SERVICE_PATH = "service/service_jb_beta3.php";

    /**
     * Relative path of the register script, used as the prefix of the PIX and password-recovery
     * endpoints.
     */
    private static final String REGISTER_SERVICE_PATH = "service/service_register.php";

    public static String getSiteFriendly() {
        return AUTH_SERVER.replace("https://", "").replace("http://","").replace("/", "");
    }

    /**
     * Appends the logged-in user's Id after "r/", or 0 when Globals.userInfo is null; for example
     * Id 42 gives AUTH_SERVER + "r/42".
     */
    public static String getMyLink(){
        return AUTH_SERVER + "r/" + (Globals.userInfo != null ? Globals.userInfo.Id : 0);
    }

    /**
     * Concatenated once when the class is initialized, so these do not follow later changes to
     * AUTH_SERVER.
     */
    public static String AUTH_URI_BETA = AUTH_SERVER + "apk/auth.php";
    public static String GET_CLUB_URI_BETA  = AUTH_SERVER + "apk/getClub.php";

    /**
     * Package download addresses; only the bingo one is built from AUTH_SERVER, and the others are
     * absolute.
     */
    public static String KENO_APK_PATH                      = "https://www.downloads-host.example/apk/Terminal3K.apk";
    public static String BINGO_APK_PATH                     = AUTH_SERVER + "apk/bgpdv.apk";
    public static String SENA_APK_PATH                      = "https://www.downloads-host.example/apk/Terminal3S.apk";
    public static String QUINA_APK_PATH                     = "https://www.downloads-host.example/apk/Terminal3Q.apk";
    public static final String LOTINHA_APK_PATH             = "https://www.downloads-host.example/apk/Terminal3L.apk";
    public static String SPORTS_APK_PATH                    = "https://www.downloads-host.example/apk/Terminal7.apk";

    /**
     * Raw base as passed to setServerBase, with or without a scheme; empty until a base is set.
     */
    public static String SERVER_BASE = "";

    /**
     * Normalized base produced by getServerBase and prepended to every SERVICE_PATH request; it
     * stays empty until setServerBase receives a non-empty base.
     */
    public static String SERVER = "";

    /**
     * Full address of the register script on the authentication server; getRegisterService and
     * postRegisterService append query-only statements such as REGISTER to it.
     */
    public static String SERVER_REGISTER = AUTH_SERVER + "apk/service/service_register.php";

    public static final boolean hasSSL = true;

    /**
     * Per-attempt socket timeout of 30 seconds, used by every retry policy in this class together
     * with zero retries.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 30000;

    /**
     * These already include the register script path, so they form a complete address only when
     * appended to a base such as SERVER. REGISTER and CHECK_CPF hold just the query and fit
     * SERVER_REGISTER, which already ends in a script name.
     */
    public static final String PIX_DEPOSIT = REGISTER_SERVICE_PATH + "?f=pixDeposit";
    public static final String PIX_WITHDRAW = REGISTER_SERVICE_PATH + "?f=pixWithdraw";
    public static final String PIX_CANCEL = REGISTER_SERVICE_PATH + "?f=pixCancel";
    public static final String PIX_STATUS = REGISTER_SERVICE_PATH + "?f=pixStatus";
    public static final String PASS_RECOVERY = REGISTER_SERVICE_PATH + "?f=passRecovery";
    public static final String PASS_RECOVERY_CONF = REGISTER_SERVICE_PATH + "?f=passRecoveryConf";
    public static final String REGISTER = "?f=register";
    public static final String CHECK_CPF = "?f=checkCpf";

    /**
     * Each constant is a script path followed by "?f=" and the server-side function name. The
     * request methods then append parameters beginning with "&", which works only because the
     * constant has already opened the query string with "?".
     */
    public static final String LOGIN = SERVICE_PATH + "?f=login";
    public static final String ADMIN_LOGIN = SERVICE_PATH + "?f=adminLogin";
    public static final String PICKER_LOGIN = SERVICE_PATH + "?f=pickerLogin";
    public static final String ADD_USER = SERVICE_PATH + "?f=addUser";
    public static final String GET_RESULTS = SERVICE_PATH + "?f=getResults";
    public static final String GET_LAST_BALANCE = SERVICE_PATH + "?f=getLastBalance";
    public static final String GET_USER_TICKETS = SERVICE_PATH + "?f=getUserTickets";
    public static final String GET_MY_TICKETS = SERVICE_PATH + "?f=getMyTickets";
    public static final String GET_ONLINE_TICKETS = SERVICE_PATH + "?f=getOnlineTickets";

    /**
     * Betslip endpoints, all on the main service script and all sent through SERVER.
     */
    public static final String PLACE_BETSLIP = SERVICE_PATH + "?f=placeBetslip";
    public static final String GET_BETSLIP = SERVICE_PATH + "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = SERVICE_PATH + "?f=getLastUserTicket";
    public static final String CANCEL_BETSLIP = SERVICE_PATH + "?f=cancelBetslip";

    /**
     * Endpoints used by picker accounts; the paid-by-picker variants below mirror the plain paid
     * ones for each game.
     */
    public static final String GET_PICKS_TO_PICK = SERVICE_PATH + "?f=getPicksToPick";
    public static final String GET_PICKER_PICKS = SERVICE_PATH + "?f=getPickerPicks";

    public static final String PICKER_PICK = SERVICE_PATH + "?f=pickerPick";
    public static final String SET_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPicker";
    public static final String SET_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaid";
    public static final String SET_QUINA_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidQuina";
    public static final String SET_SENA_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidSena";
    public static final String SET_LOTINHO_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidLotinho";
    public static final String SET_KENO20_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidKeno20";
    public static final String SET_QUINA_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerQuina";
    public static final String SET_SENA_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerSena";
    public static final String SET_LOTINHO_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerLotinho";
    public static final String SET_KENO20_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerKeno20";

    public static final String SET_FF_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidFF";
    public static final String SET_QUINABR_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerQuinaBr";
    public static final String SET_FF_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerFF";
    public static final String SET_RIFA_TICKET_PAID_BY_PICKER = SERVICE_PATH + "?f=setTicketPaidByPickerRifa";
    public static final String SET_QUINABR_TICKET_PAID = SERVICE_PATH + "?f=setTicketPaidQuinaBr";



    /**
     * Result lookups per game, plus one that returns all of them.
     */
    public static final String GET_RESULTS_QUINA = SERVICE_PATH + "?f=getResultsQuina";
    public static final String GET_RESULTS_SENA = SERVICE_PATH + "?f=getResultsSena";
    public static final String GET_RESULTS_ALL = SERVICE_PATH + "?f=getResultsAll";

    /**
     * Winner ticket lookups, one per game, all on the main service script.
     */
    public static final String GET_RIFA_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsRifa";
    public static final String GET_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTickets";
    public static final String GET_QUINA_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsQuina";
    public static final String GET_SENA_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsSena";

    public static final String GET_KENO20_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsKeno20";
    public static final String GET_FF_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsFF";
    public static final String GET_QUINABR_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsQuinaBr";

    public static final String GET_LOTINHO_WINNER_TICKETS = SERVICE_PATH + "?f=getWinnerTicketsLotinho";

    public static final String GET_CLIENTS = SERVICE_PATH + "?f=getClients";
    public static final String GET_VALES = SERVICE_PATH + "?f=getVales";
    public static final String GET_RAFFLES = SERVICE_PATH + "?f=getRaffles";
    public static final String GET_CACADA_URL = SERVICE_PATH + "?f=getCacadaUrl";
    public static final String GET_BINGO_URL = SERVICE_PATH + "?f=getBingoUrl";
    public static final String TICK_USER = SERVICE_PATH + "?f=tickUser";
    public static final String TICK_ADMIN = SERVICE_PATH + "?f=tickAdmin";
    public static final String CREDIT_USER = SERVICE_PATH + "?f=creditUser";
    public static final String GET_PLACEMENTS = SERVICE_PATH + "?f=getPlacements";
    public static final String GET_FIN_HISTORY = SERVICE_PATH + "?f=getFinHistory";
    public static final String GET_FIN_BALANCE_RANGE = SERVICE_PATH + "?f=getFinBalanceRange";
    public static final String GET_FIN_DEBT_INFO = SERVICE_PATH + "?f=getDebtInfo";
    /**
     * Holds the same value as GET_LAST_BETSLIP, so both constants reach the same server function.
     */
    public static final String GET_LAST_USER_TICKET = SERVICE_PATH + "?f=getLastUserTicket";
    public static final String UPDATE_RECURRENT_DATA = SERVICE_PATH + "?f=updateRecurrentData";
    /**
     * Fixed club identifier that testSSL looks up; the getClub parameter with the same name hides
     * this field inside that method.
     */
    public static final String CLUB_ID = "2015";

    /**
     * Called exactly once per request, from either the success or the error listener. Volley
     * delivers these listeners on the main thread, so implementations may touch the UI.
     */
    public interface MyResponse{
        public void run(ResponseObject responseObject);
    }

    /**
     * Looks up the fixed club, stores its info in Globals.clubInfo and points this instance at the
     * club's base URL. The handler runs afterwards whatever the outcome, so callers can chain
     * their next step on it.
     */
    public void testSSL(Runnable handler) {
        Log.d(TAG, "testSSL() - Iniciando busca de dados do clube: " + CLUB_ID);
        getClub(CLUB_ID, responseObject -> {
            // getClub reports Success true with null data when the body is not JSON, so the
            // instanceof check filters that case as well as transport failures.
            if(responseObject.Success && responseObject.ResponseData instanceof JSONObject) {
                JSONObject jsonResponse = (JSONObject) responseObject.ResponseData;
                try {
                    // The club description arrives as a string under "data" and is parsed
                    // separately; a reply without "data" changes nothing but still reaches the
                    // handler.
                    if (jsonResponse.has("data")) {
                        String data = jsonResponse.getString("data");
                        ClubInfo info = ClubInfo.fromJson(data);
                        // Stored even when BaseUrl is null, in which case SERVER keeps its
                        // previous value.
                        Globals.clubInfo = info;
                        if (info.BaseUrl != null) {
                            // Garante que a URL base termine com /
                            if (!info.BaseUrl.endsWith("/")) {
                                // For example "srv.example" becomes "srv.example/", so joining
                                // SERVICE_PATH gives "srv.example/service/..." instead of running
                                // the host into the path.
                                info.BaseUrl += "/";
                            }
                            Log.d(TAG, "testSSL() - Configurando SERVER_BASE para: " + info.BaseUrl);
                            // Rebuilds the request queue and the shared SERVER; the getClub
                            // request that produced this reply has already been delivered, so it
                            // is unaffected.
                            setServerBase(info.BaseUrl);
                            
                            // Verifica se o aplicativo está habilitado
                            if(info.MinAppVersion == 0 && context != null) {
                                Globals.showMessage(context, context.getString(R.string.aplicativo_nao_habilitado));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception in testSSL", e);
                    if (context != null) {
                        Toast.makeText(context, R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.e(TAG, "testSSL() - Falha na resposta do servidor ou dados inválidos");
            }
            
            // Reached from every branch, including the JSON failure and the failed-response
            // branch.
            if(handler != null)
                handler.run();
        });
    }

    public static boolean initializing = false;

    public static Runnable OnInitialized = null;

    /**
     * Starts as the device's time when the class loads, and is replaced by the server's time
     * whenever a reply carries utc or UTC.
     */
    public static Calendar LastServerTime = Calendar.getInstance();

    /**
     * Sends device serial, version code, device id and the product list to the auth script. The
     * callback receives the whole parsed JSONObject with Error fixed at -1, so callers read
     * server-side errors from the JSON themselves.
     */
    public StringRequest auth(MyResponse response){

        // The "s" value joins five product ids with commas, for example "&s=1,2,3,4,5".
        String uri = AUTH_URI_BETA + "?sn=" + Globals.DEVICE_SERIAL + "&v=" + Globals.VERSION_CODE + "&did=" + Globals.DEVICE_ID +
                "&s=" + Globals.PRODUCT_ID + "," + Globals.SENA_PRODUCT_ID + "," + Globals.QUINA_PRODUCT_ID +
                "," + Globals.LOTINHO_PRODUCT_ID + "," +Globals.KENO_PRODUCT_ID;

        StringRequest stringRequest = new StringRequest(uri,
                response1 -> {

                    // Trimmed before parsing so surrounding whitespace in the body does not break
                    // the JSON parse.
                    response1 = response1.trim();
                    Log.d(TAG, response1);

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        
                        // Prefers the lowercase key and falls back to "UTC"; an empty result means
                        // neither key was present, so the clock is left alone.
                        String strName = jobj.optString("utc", "");
                        if(strName.isEmpty())
                            strName = jobj.optString("UTC", "");

                        if(!strName.isEmpty()) {
                            LastServerTime = Globals.mysqlDateToCalendar(strName);
                            // Only auth, getClub, login, adminLogin and register pass the server
                            // time to MyClock; the get, post and register-service variants update
                            // LastServerTime alone.
                            MyClock.adjust(LastServerTime);
                        }

                        if (response != null) {
                            ResponseObject responseObject = new ResponseObject(true, -1, jobj);
                            response.run(responseObject);
                        }
                    } catch(JSONException e) {
                        Log.e(TAG, "Auth JSON Exception", e);
                        if (response != null) {
                            // A body that is not JSON still reports Success true, but with null
                            // ResponseData, so callers must check for null before casting.
                            ResponseObject responseObject = new ResponseObject(true, -1, null);
                            response.run(responseObject);
                        }
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    // With a message the Throwable itself becomes ResponseData; without one, a
                    // string resource id is used instead. showError resolves both forms.
                    if (error.getMessage() != null) {
                        Log.e(TAG, "Auth Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        // Zero retries means a single attempt that fails after 30 seconds; the backoff multiplier
        // has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue exists because the constructor always runs setServerBase before any request
        // method can be called.
        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Same flow as auth against the club lookup script, but the product list also includes the FF
     * and QuinaBr ids, and the device id is sent last.
     */
    public StringRequest getClub(String CLUB_ID, MyResponse response){

        String uri = GET_CLUB_URI_BETA + "?sn=" + Globals.DEVICE_SERIAL + "&v=" + Globals.VERSION_CODE + "&name=" + CLUB_ID +
                "&s=" + Globals.PRODUCT_ID + "," + Globals.SENA_PRODUCT_ID + "," + Globals.QUINA_PRODUCT_ID +
                "," + Globals.LOTINHO_PRODUCT_ID + "," + Globals.KENO_PRODUCT_ID + "," + Globals.FF_PRODUCT_ID + "," + Globals.QUINABR_PRODUCT_ID  + "" + "&did=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(uri,
                response1 -> {

                    response1 = response1.trim();
                    Log.d(TAG, response1);

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        
                        String strName = jobj.optString("utc", "");
                        if(strName.isEmpty())
                            strName = jobj.optString("UTC", "");

                        if(!strName.isEmpty()) {
                            LastServerTime = Globals.mysqlDateToCalendar(strName);
                            MyClock.adjust(LastServerTime);
                        }

                        if (response != null) {
                            ResponseObject responseObject = new ResponseObject(true, -1, jobj);
                            response.run(responseObject);
                        }
                    } catch(JSONException e) {
                        Log.e(TAG, "GetClub JSON Exception", e);
                        if (response != null) {
                            ResponseObject responseObject = new ResponseObject(true, -1, null);
                            response.run(responseObject);
                        }
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "GetClub Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Username and password are URL-encoded and appended after LOGIN's "?f=login", so the final
     * address is SERVER + LOGIN + "&vUsername=...". This call does not need Globals.userInfo,
     * unlike the session-based calls.
     */
    public StringRequest login(String vUsername, String vPassword, MyResponse response){

        String params = "&vUsername=" + encodeParam(vUsername) +
                "&vPassword=" + encodeParam(vPassword) +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&src=app";

        StringRequest stringRequest = new StringRequest(SERVER + LOGIN + params,
                response1 -> {
                    Log.d(TAG, response1);

                    int error = -1;
                    String data = null;

                    try {
                        JSONObject jobj = new JSONObject(response1);

                        // Error defaults to -1 when the field is absent. Data takes "data" if
                        // present, otherwise "message", otherwise null; for example
                        // {"error":0,"message":"ok"} yields Error 0 and data "ok".
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        String utc = null;
                        if (jobj.has("utc"))
                            utc = jobj.getString("utc");
                        else if (jobj.has("UTC"))
                            utc = jobj.getString("UTC");

                        if (utc != null) {
                            LastServerTime = Globals.mysqlDateToCalendar(utc);
                            MyClock.adjust(LastServerTime);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "Login JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "Login Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Same as login but also sends the agency as "ag", URL-encoded like the credentials.
     */
    public StringRequest adminLogin(String vUsername, String vPassword, String vAgency, MyResponse response){
        
        String params = "&vUsername=" + encodeParam(vUsername) +
                "&vPassword=" + encodeParam(vPassword) +
                "&ag=" + encodeParam(vAgency) +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&src=app";

        StringRequest stringRequest = new StringRequest(SERVER + ADMIN_LOGIN + params,
                response1 -> {
                    Log.d(TAG, response1);

                    int error = -1;
                    String data = null;

                    try {
                        JSONObject jobj = new JSONObject(response1);

                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        String utc = null;
                        if (jobj.has("utc"))
                            utc = jobj.getString("utc");
                        else if (jobj.has("UTC"))
                            utc = jobj.getString("UTC");

                        if (utc != null) {
                            LastServerTime = Globals.mysqlDateToCalendar(utc);
                            MyClock.adjust(LastServerTime);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "AdminLogin JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "AdminLogin Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Needs Globals.userInfo to be set, because getParamsString reads its Id and Username. The
     * device id is sent twice, once from getParamsString and once from the params here.
     */
    public StringRequest tickUser(MyResponse response){

        String params = "&dId=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(SERVER + TICK_USER + getParamsString() + params,
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;
                    
                     // Tick replies are not checked for a server time, so LastServerTime is left
                     // unchanged.
                     try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                    } catch (JSONException e) {
                        Log.e(TAG, "TickUser JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "TickUser Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Same as tickUser, aimed at the admin tick function.
     */
    public StringRequest tickAdmin(MyResponse response){

        String params = "&dId=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(SERVER + TICK_ADMIN + getParamsString() + params,
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;
                    
                    try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                    } catch (JSONException e) {
                        Log.e(TAG, "TickAdmin JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "TickAdmin Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * GET to SERVER + statement, followed by the session credentials and then the caller's params.
     * A null map adds nothing, and entries with null values are skipped.
     */
    public StringRequest get(String statement , HashMap<String, String> params, MyResponse response){
        StringRequest stringRequest = new StringRequest(SERVER + statement + getParamsString() + paramsToString(params),
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        // Refreshes LastServerTime but does not pass it to MyClock, unlike the
                        // login calls.
                        if (jobj.has("utc"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("utc"));
                        else if (jobj.has("UTC"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("UTC"));
                            
                    } catch (JSONException e) {
                        Log.e(TAG, "Get JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    Log.e(TAG, "Get Volley Error", error);
                    // Here ResponseData is the error message string, which is null when Volley
                    // supplied none; showError then shows a null message.
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * POST to SERVER + statement with the session credentials in the query string and the caller's
     * params as the form body. Volley sends no body when params is null or empty.
     */
    public StringRequest post(String statement , HashMap<String, String> params, MyResponse response) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SERVER + statement + getParamsString(),
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;
                    
                     try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        if (jobj.has("utc"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("utc"));
                        else if (jobj.has("UTC"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("UTC"));

                    } catch (JSONException e) {
                        Log.e(TAG, "Post JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    Log.e(TAG, "Post Volley Error", error);
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) {
                        response.run(responseObject);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Returns the caller's map as it is, without copying it, so changes made to it
                // before the request is sent end up in the body.
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Uses the platform Build.SERIAL rather than Globals.DEVICE_SERIAL, sends "s=0" as the product
     * list and "cf" as 1 or 0 from cond. The callback receives the whole parsed JSONObject, as
     * with auth.
     */
    public StringRequest register(String user, String pass, boolean cond, MyResponse response){

        String uri = AUTH_SERVER + "apk/register.php" + "?sn=" + Build.SERIAL + "&v=" + Globals.VERSION_CODE + "&did=" + Globals.DEVICE_ID +
                "&un=" + encodeParam(user) + "&pw=" + encodeParam(pass) + "&s=0" +
                "&cf=" + (cond ? "1" : "0");

        StringRequest stringRequest = new StringRequest(uri,
                response1 -> {

                    response1 = response1.trim();
                    Log.d(TAG, response1);

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        
                        String strName = jobj.optString("utc", "");
                        if(strName.isEmpty())
                            strName = jobj.optString("UTC", "");

                        if(!strName.isEmpty()) {
                            LastServerTime = Globals.mysqlDateToCalendar(strName);
                            MyClock.adjust(LastServerTime);
                        }

                        if (response != null) {
                            ResponseObject responseObject = new ResponseObject(true, -1, jobj);
                            response.run(responseObject);
                        }
                    } catch(JSONException e) {
                        Log.e(TAG, "Register JSON Exception", e);
                        if (response != null) {
                            ResponseObject responseObject = new ResponseObject(true, -1, null);
                            response.run(responseObject);
                        }
                    }
                },
                error -> {
                    ResponseObject responseObject;
                    if (error.getMessage() != null) {
                        Log.e(TAG, "Register Volley Error: " + error.getMessage());
                        responseObject = new ResponseObject(false, -1, error);
                    } else {
                        responseObject = new ResponseObject(false, -1, R.string.erro);
                    }
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Sends no session credentials, so the statement must supply the "?" itself; REGISTER or
     * CHECK_CPF fit, for example giving SERVER_REGISTER + "?f=checkCpf&cpf=...".
     */
    public StringRequest getRegisterService(String statement , HashMap<String, String> params, MyResponse response){
        StringRequest stringRequest = new StringRequest(SERVER_REGISTER + statement + paramsToString(params),
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        if (jobj.has("utc"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("utc"));
                        else if (jobj.has("UTC"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("UTC"));
                            
                    } catch (JSONException e) {
                        Log.e(TAG, "GetRegisterService JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    Log.e(TAG, "GetRegisterService Volley Error", error);
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) {
                        response.run(responseObject);
                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * POST counterpart of getRegisterService: the statement is appended to SERVER_REGISTER and the
     * params form the body, again without session credentials.
     */
    public StringRequest postRegisterService(String statement , HashMap<String, String> params, MyResponse response) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SERVER_REGISTER + statement,
                response1 -> {
                    Log.d(TAG, response1);
                    
                    int error = -1;
                    String data = null;

                    try {
                        JSONObject jobj = new JSONObject(response1);
                        error = jobj.optInt("error", -1);
                        data = jobj.optString("data", jobj.optString("message", null));
                        
                        if (jobj.has("utc"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("utc"));
                        else if (jobj.has("UTC"))
                            LastServerTime = Globals.mysqlDateToCalendar(jobj.getString("UTC"));

                    } catch (JSONException e) {
                        Log.e(TAG, "PostRegisterService JSON Exception", e);
                    }

                    if (response != null) {
                        ResponseObject responseObject = new ResponseObject(true, error, data);
                        response.run(responseObject);
                    }
                },
                error -> {
                    Log.e(TAG, "PostRegisterService Volley Error", error);
                    ResponseObject responseObject = new ResponseObject(false, -1, error.getMessage());
                    if (response != null) {
                        response.run(responseObject);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Non-static inner class so that showError can use the outer instance's context. Success means
     * a response arrived, not that the server accepted the request; Error carries the server's
     * code or -1.
     */
    public class ResponseObject{
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean _Success, int _Error, Object _ResponseData){
            Success = _Success;
            Error = _Error;
            ResponseData = _ResponseData;

        }

        /**
         * Handles an Integer resource id, a Throwable or a String (null included); any other type,
         * such as the JSONObject from auth, fails the String cast.
         */
        public void showError(){
            String msg;
            if (ResponseData instanceof Integer)
                msg = context.getString((Integer) ResponseData);
            else if (ResponseData instanceof Throwable)
                msg = ((Throwable) ResponseData).getMessage();
            else
                msg = (String) ResponseData;
            Globals.showMessage(context, msg);
        }
    }

    /**
     * Reapplies whatever static SERVER_BASE an earlier instance set, so a new instance targets the
     * same server and gets its own queue.
     */
    public NetServices(Context _context){
        context = _context;
        setServerBase(SERVER_BASE);
    }

    /**
     * Order matters: SERVER_BASE must be assigned before getServerBase reads it. Only this
     * instance's queue is rebuilt, although the static fields change for every instance.
     */
    public void setServerBase(String serverBase){
        SERVER_BASE = serverBase;
        SERVER = getServerBase();
        // Each connection the stack opens gets the hostname verifier below before it is returned
        // to Volley.
        queue = Volley.newRequestQueue(this.context, new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                try {
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    Log.e(TAG, "Error setting hostname verifier", e);
                }

                return httpsURLConnection;
            }
        });
    }

    public static String getServerBase(){
        if(SERVER_BASE.isEmpty())
            return "";
        else return (SERVER_BASE.startsWith("http") ? "" : "https://") + SERVER_BASE;
    }

    /**
     * Each non-null entry becomes "&key=value" with only the value UTF-8 URL-encoded, in HashMap
     * iteration order rather than insertion order; for example {"q":"a b"} gives "&q=a+b".
     */
    private String paramsToString(HashMap<String, String> params){
        StringBuilder s = new StringBuilder();
        if(params != null) {
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) continue;

                try {
                    s.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Encoding error", e);
                    s.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        return s.toString();
    }

    /**
     * Session credentials attached to each SERVICE_PATH call; Globals.userInfo must be non-null. A
     * null username or password is sent as the text "null", and "ts" carries the current time in
     * milliseconds, so no two calls produce the same address.
     */
    private String getParamsString(){
        return "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encodeParam(String.valueOf(Globals.userInfo.Username)) +
                "&vPassword=" + encodeParam(String.valueOf(Globals.Password)) +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so this never throws on null
     * input; for example "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding error", e);
            return text;
        }
    }

    /**
     * Delegates to the platform's default verifier, looked up each time verify runs, so hostnames
     * are checked exactly as they would be without this wrapper.
     */
    private static HostnameVerifier getHostnameVerifier() {

        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
        return hostnameVerifier;
    }
}
