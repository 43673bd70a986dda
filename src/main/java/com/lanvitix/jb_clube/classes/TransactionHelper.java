/*
 * Wraps the lottery server's ticket, payment, balance, picker and results calls behind one method
 * per action. Each method builds a parameter map, hands it with a service path to
 * Globals.netServices, and returns the resulting Volley Request. Every reply handler climbs the
 * same ladder: a failed or empty response becomes a generic error, and a reply starting with "NOK"
 * becomes a failure carrying the server's message. Anything else is either parsed into a model
 * from this package or a per-game package or, for cancel and pay calls, judged from the raw text.
 * The outcome is wrapped in a TransactionResult and given to the caller's TransactionCallback,
 * which may be null.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Instances hold no fields of their own, so calls share nothing through the helper and may be made
 * in any order. The only outside state read is Globals.netServices, the date helpers on Globals
 * and, for super4 tickets in getLastUserTicket, Globals.userInfo.
 */
public class TransactionHelper {
    /**
     * Receives the single outcome of one request. A handler calls onComplete once per reply it
     * processes, and skips the call entirely when the callback passed to the method was null.
     */
    public interface TransactionCallback {
        /**
         * The result passed in is never null. Its Data type depends on which method issued the
         * request, so the callback must know what it asked for before casting Data.
         */
        void onComplete(TransactionResult result);
    }

    /**
     * A non-static inner class, so creating one needs an enclosing TransactionHelper; the handler
     * lambdas supply it implicitly through this. The package-private constructor keeps creation
     * inside this package.
     */
    public class TransactionResult {
        /**
         * True only when the server replied and its text passed the method's own test: parsed into
         * a model, equal to "OK" for a cancel, or simply not starting with "NOK" for the pay
         * calls.
         */
        public boolean Success;
        /**
         * On success this holds the parsed model, a list of models, the raw reply text, or null
         * after a cancel. On failure it is always a String message meant for the user.
         */
        public Object Data;

        TransactionResult (boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    /** The message of a "NOK" reply: the text after "NOK" and one separator, or the generic error. */
    private static String nokMessage(Context context, String data) {
        // Callers pass only text that starts with "NOK", so the length is at least three. A
        // four-character reply such as "NOK:" therefore yields an empty message, not the generic
        // text.
        return data.length() >= 4 ? data.substring(4) : context.getString(R.string.houve_um_erro);
    }

    /**
     * Asks the server to cancel ticketID. Unlike the pay calls, success needs the reply to be
     * exactly "OK". Any other text that does not start with NOK, for example "ok" or "OK " with a
     * trailing space, is reported as the generic error with Success false.
     */
    public Request cancelTicket(final Context context, String ticketID, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The password goes out under the "code" key, the same key that carries the product type
        // in getTicket.
        params.put("ticket_id", ticketID);
        params.put("code", password);

        // The function name sits in the query string of the path, while the params map is handed
        // to netServices alongside it for that service to attach.
        return Globals.netServices.get("service/service_jb_beta3.php?f=cancelBetslip", params, res -> {
            TransactionResult tr;
            // Both checks are needed. A reply flagged successful can still carry null data, and
            // the cast below would then give a null String that fails at startsWith.
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    // nokMessage drops "NOK" and the single character after it, so "NOK:no
                    // ticket" becomes "no ticket". A reply of exactly "NOK" gives the generic
                    // error text. Every method in this class shares this rule.
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else if (data.equals("OK")) {
                    // Data is null here, so callers of cancelTicket can rely only on Success.
                    tr = new TransactionResult(true, null);
                } else {
                    tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                // A transport failure or an empty body never reaches the text checks and always
                // gives the generic message.
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            // A null callback still lets the request run; its outcome is simply dropped after the
            // handler builds it.
            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Fetches one ticket and picks its model class from the first character of type, which is also
     * sent as the "code" parameter. For example, type "3…" is parsed by the quininha Betslip and
     * "0…" by the super4 one. The parsed object lands in Data as a plain Object, so callers must
     * cast it to the class that matches the digit they sent.
     */
    public Request getTicket(final Context context, String id, String type, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf on a String returns it unchanged, except that a null id becomes the
        // four-letter text "null".
        params.put("ticket_id", String.valueOf(id));
        params.put("code", type);

        return Globals.netServices.get("service/service_jb_beta3.php?f=getBetslip", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                // A NOK reply is handled before type is looked at, so the server's message takes
                // precedence over the invalid-ticket text.
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    // Only the first character of type matters: "1" and "1abc" take the same
                    // branch. Each test compares a different single leading character, so the
                    // order of the chain does not change which branch matches.
                    if (type.startsWith("1")) {
                        Object bs = null;
                        try {
                            // The whole reply is handed to the parser. A JSONException is printed
                            // and leaves bs null, which becomes the generic error rather than an
                            // exception reaching the caller.
                            bs = com.lanvitix.jb_clube.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // bs stays null when fromJson threw a JSONException or itself returned
                        // null; both cases report the same generic message.
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("2")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.seninha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("3")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.quininha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("4")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.keno20.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("6")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.lotinha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("7")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.rifa.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("8")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.quinabr.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("9")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.ff.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("0")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.super4.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else {
                        tr = new TransactionResult(false, context.getString(R.string.bilhete_invalido));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Fetches the current user's most recent ticket without sending parameters. Unlike getTicket,
     * it reads the product digit out of the reply itself before choosing a parser. The digit table
     * matches getTicket's, except that super4 tickets are also stamped with the logged-in user
     * before they are returned.
     */
    public Request getLastUserTicket(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getLastUserTicket", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    // The type is found by text search rather than JSON parsing. indexOf gives the
                    // first occurrence of "code" anywhere in the reply, so the key must not appear
                    // earlier inside another value.
                    int codeIndex = data.indexOf("code");
                    // Offset 7 skips the four letters of code plus a quote, a colon and a quote.
                    // For text like "code":"123456" the slice starts at the 1 and spans six
                    // characters, and only its first character is tested below. This offset
                    // depends on there being no spaces around the colon. The reply must also hold
                    // at least thirteen characters from the match, or substring throws.
                    String type = data.substring(codeIndex + 7, codeIndex + 13);

                    // From here the chain mirrors getTicket's digit table, with the same
                    // per-branch parse and null check.
                    if (type.startsWith("1")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.jb_clube.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("2")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.seninha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("3")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.quininha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("4")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.keno20.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("6")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.lotinha.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("7")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.rifa.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("8")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.quinabr.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("9")) {
                        Object bs = null;
                        try {
                            bs = com.lanvitix.ff.classes.Betslip.fromJson((String) res.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else if (type.startsWith("0")) {
                        Object bs = null;
                        try {
                            // The casts are needed because bs is declared Object. Each of the four
                            // nested slips gets Globals.userInfo.Username as AgentName and
                            // PrintVia 2. These writes run only if fromJson returned without
                            // throwing, since a JSONException jumps straight to the catch and
                            // leaves bs null.
                            bs = com.lanvitix.super4.classes.Betslip.fromJson((String) res.ResponseData);

                            ((com.lanvitix.super4.classes.Betslip)bs).Bola5Betslip.AgentName = Globals.userInfo.Username;
                            ((com.lanvitix.super4.classes.Betslip)bs).Bola6Betslip.AgentName = Globals.userInfo.Username;
                            ((com.lanvitix.super4.classes.Betslip)bs).Keno20Betslip.AgentName = Globals.userInfo.Username;
                            ((com.lanvitix.super4.classes.Betslip)bs).LotBetslip.AgentName = Globals.userInfo.Username;

                            ((com.lanvitix.super4.classes.Betslip)bs).Bola5Betslip.PrintVia = 2;
                            ((com.lanvitix.super4.classes.Betslip)bs).Bola6Betslip.PrintVia = 2;
                            ((com.lanvitix.super4.classes.Betslip)bs).Keno20Betslip.PrintVia = 2;
                            ((com.lanvitix.super4.classes.Betslip)bs).LotBetslip.PrintVia = 2;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bs != null) {
                            tr = new TransactionResult(true, bs);
                        } else {
                            tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                    else {
                        // Also reached when the extracted slice starts with 5 or with any
                        // character that is not a digit.
                        tr = new TransactionResult(false, context.getString(R.string.bilhete_invalido));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Calls the same getLastUserTicket endpoint as the method above, but always parses the reply
     * with this package's Betslip. It neither reads the code field nor stamps anything. A reply
     * for another product is still handed to this one parser, and it is reported as an error only
     * if that parser fails.
     */
    public Request getLastTicket(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getLastUserTicket", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    Betslip bs = null;
                    try {
                        bs = Betslip.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bs != null) {
                        tr = new TransactionResult(true, bs);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Requests the winner list with no parameters and parses it with this package's
     * Betslip.arrayFromJson, so Data holds an ArrayList<Betslip>. An empty list counts as success;
     * only a parse exception or a null list becomes the generic error.
     */
    public Request getWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTickets", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    // The list variable starts as null so that a JSONException thrown inside the
                    // try leaves a value the check below can recognise.
                    ArrayList<Betslip> bses = null;
                    try {
                        bses = Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Pages through online tickets, with offset and quantity selecting the window. The status goes
     * out under the "type" key and productType under "product". For offset 20 and quantity 10, the
     * map holds the decimal texts "20" and "10". The reply becomes a single MultiItemsReturn in
     * Data, whose layout is defined by that class.
     */
    public Request getOnlineTickets(final Context context, int offset, int quantity, int status, int productType, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(status));
        params.put("product", String.valueOf(productType));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getOnlineTickets", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    MultiItemsReturn mir = null;
                    try {
                        // data and res.ResponseData refer to the same string, so parsing data here
                        // matches what the other methods do with the cast.
                        mir = MultiItemsReturn.fromJson(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mir != null) {
                        tr = new TransactionResult(true, mir);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Like getWinnerTickets, but it uses the rifa endpoint and rifa's own arrayFromJson. Data is
     * therefore an ArrayList of com.lanvitix.rifa.classes.Betslip, not of the local Betslip type.
     */
    public Request getRifaWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsRifa", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.rifa.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.rifa.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-null list, even an empty one, means the request succeeded.
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Quina winners are read with the quininha package's model, the same class getTicket uses for
     * type digit 3. Data is an ArrayList of that class.
     */
    public Request getQuinaWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsQuina", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.quininha.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * QuinaBr winners use the quinabr model, which getTicket selects for digit 8. It is a
     * different class from the quininha one used by getQuinaWinnerTickets, so callers must not mix
     * the two lists.
     */
    public Request getQuinaBrWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsQuinaBr", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.quinabr.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.quinabr.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * FF winners are parsed by the ff package's Betslip, the class getTicket chooses for digit 9.
     * No parameters are sent.
     */
    public Request getFfWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsFF", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.ff.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.ff.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Sena winners come back as seninha Betslips, the model getTicket uses for digit 2 and
     * getSenaUserTickets also returns.
     */
    public Request getSenaWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsSena", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.seninha.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * The endpoint name ends in Lotinho while the parser comes from the lotinha package, the same
     * model getTicket selects for digit 6.
     */
    public Request getLotinhoWinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsLotinho", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.lotinha.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.lotinha.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Keno20 winners are parsed with the keno20 package's model, which getTicket picks for digit
     * 4.
     */
    public Request getKeno20WinnerTickets(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getWinnerTicketsKeno20", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.keno20.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.keno20.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Lists the user's tickets for one day. The Calendar is turned into an instant with getTime
     * and formatted as yyyy-MM-dd in the device's default time zone, so a Calendar kept in another
     * zone near midnight can yield the neighbouring day. The reply is parsed into local Betslips.
     */
    public Request getMyTickets(final Context context, Calendar cal, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // A fresh formatter is built on each call, so no formatter state is shared between
        // requests or threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        params.put("date", sdf.format(cal.getTime()));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getMyTickets", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<Betslip> bses = null;
                    try {
                        bses = Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Shares the getUserTickets endpoint with the Sena and Quina variants; only the fixed "type"
     * value and the parser differ. Type "1" pairs with the local Betslip, matching digit 1 in
     * getTicket's table. offset and quantity page the list as in getOnlineTickets.
     */
    public Request getJBUserTickets(final Context context, int offset, int quantity, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getUserTickets", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<Betslip> bses = null;
                    try {
                        bses = Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Type "2" selects sena tickets, and the reply is parsed with the seninha model, in line with
     * digit 2 in getTicket.
     */
    public Request getSenaUserTickets(final Context context, int offset, int quantity, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getUserTickets", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.seninha.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Type "3" selects quina tickets, and the reply is parsed with the quininha model, in line
     * with digit 3 in getTicket.
     */
    public Request getQuinaUserTickets(final Context context, int offset, int quantity, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getUserTickets", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.Betslip> bses = null;
                    try {
                        bses = com.lanvitix.quininha.classes.Betslip.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bses != null) {
                        tr = new TransactionResult(true, bses);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Uses Globals.dateToString with the pattern yyyy-MM-dd rather than a local formatter. The
     * reply becomes an ArrayList<FinHistoryItem>, where an empty list still counts as success.
     */
    public Request getFinHistory(final Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", Globals.dateToString(date, "yyyy-MM-dd"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getFinHistory", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<FinHistoryItem> fhis = null;
                    try {
                        fhis = FinHistoryItem.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (fhis != null) {
                        tr = new TransactionResult(true, fhis);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Marks a rifa ticket paid on behalf of a picker, whose username and password travel with the
     * request. Any reply not starting with NOK counts as success, and the raw reply text is
     * returned as Data, whatever it says.
     */
    public Request setRifaTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        // String.valueOf turns a null username or password into the text "null" rather than
        // leaving the entry out.
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerRifa", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * The picker-paid call without a product suffix; its endpoint pairs with the local ticket
     * type. Success is any non-NOK reply, with the raw text in Data.
     */
    public Request setTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPicker", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same shape as setTicketPaidByPicker, aimed at the endpoint with the Sena suffix. ticketId is
     * an int, so it always goes out as plain decimal text.
     */
    public Request setSenaTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerSena", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    // Unlike cancelTicket, nothing checks the text for "OK", so an unexpected body
                    // still yields Success true.
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Picker payment for the Lotinho endpoint, with the same three parameters and the same
     * raw-text result.
     */
    public Request setLotinhoTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerLotinho", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Picker payment for the Keno20 endpoint, following the same success rule of "anything but
     * NOK".
     */
    public Request setKeno20TicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerKeno20", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Picker payment for the Quina endpoint. The reply is not parsed, so Data carries exactly what
     * the server sent.
     */
    public Request setQuinaTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerQuina", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Picker payment for the QuinaBr endpoint, which is a separate function from the Quina one
     * just above.
     */
    public Request setQuinaBrTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerQuinaBr", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Picker payment for the FF endpoint. The handler is identical to the other picker variants;
     * only the function name in the path differs.
     */
    public Request setFfTicketPaidByPicker(final Context context, int ticketId, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("username", String.valueOf(username));
        params.put("password", String.valueOf(password));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidByPickerFF", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Marks a ticket paid without picker credentials, sending only ticket_id. Like the picker
     * variants, any reply not starting with NOK is a success, and the raw text is returned in
     * Data.
     */
    public Request setTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaid", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the Sena endpoint, with the same single parameter and raw-text result as
     * setTicketPaid.
     */
    public Request setSenaTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidSena", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    // The reply text itself is the success value; callers that need details must
                    // read it from Data.
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the Quina endpoint.
     */
    public Request setQuinaTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidQuina", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the Lotinho endpoint.
     */
    public Request setLotinhoTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidLotinho", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the Keno20 endpoint.
     */
    public Request setKeno20TicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidKeno20", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the QuinaBr endpoint.
     */
    public Request setQuinaBrTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidQuinaBr", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Direct payment for the FF endpoint, the last of the pay variants. All of them share the
     * NOK-or-raw-text rule.
     */
    public Request setFfTicketPaid(final Context context, int ticketId, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));

        return Globals.netServices.get("service/service_jb_beta3.php?f=setTicketPaidFF", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    tr = new TransactionResult(true, data);
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Requests the balance over a range. from goes out as "date" and to as "to", both as
     * yyyy-MM-dd from one formatter in the default time zone. The range is not checked here, so a
     * to earlier than from is sent as given.
     */
    public Request getBalance(final Context context, Calendar from, Calendar to, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        params.put("date", sdf.format(from.getTime()));
        params.put("to", sdf.format(to.getTime()));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getFinBalanceRange", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    BalanceInfo bi = null;
                    try {
                        bi = BalanceInfo.fromJson((String)res.ResponseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bi != null) {
                        tr = new TransactionResult(true, bi);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Returns the same BalanceInfo type as getBalance but sends no parameters. Here only
     * JSONException is caught around the parse.
     */
    public Request getLastBalance(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getLastBalance", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    BalanceInfo bi = null;
                    try {
                        bi = BalanceInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bi != null) {
                        tr = new TransactionResult(true, bi);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Checks a picker's credentials and, on success, returns the parsed UserInfo in Data. Nothing
     * is stored here; in particular Globals.userInfo is left unchanged, and the caller decides
     * what to keep.
     */
    public Request pickerLogin(final Context context, String username, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        return Globals.netServices.get("service/service_jb_beta3.php?f=pickerLogin", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    UserInfo ui = null;
                    try {
                        ui = UserInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ui != null) {
                        tr = new TransactionResult(true, ui);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Records a pick of value by the picker, with direction sent under "type". The float is sent
     * as String.valueOf text, so 12.5f becomes "12.5" and 10f becomes "10.0". This handler also
     * consults res.Error, and when parsing fails it returns the raw reply as the message instead
     * of the generic string.
     */
    public Request pickerPick(final Context context, String pickerUsername, String password, float value, int direction, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", pickerUsername);
        params.put("password", password);
        params.put("value", String.valueOf(value));
        params.put("type", String.valueOf(direction));

        return Globals.netServices.get("service/service_jb_beta3.php?f=pickerPick", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                // A non-zero Error with text not starting with NOK passes the server's text
                // straight through as the message. A NOK reply is trimmed by nokMessage whatever
                // Error holds.
                if (res.Error != 0 || data.startsWith("NOK")) {
                    if (data.startsWith("NOK")) {
                        tr = new TransactionResult(false, nokMessage(context, data));
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                } else {
                    PickInfo pi = null;
                    try {
                        pi = PickInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pi != null) {
                        tr = new TransactionResult(true, pi);
                    } else {
                        // Falling back to data lets the caller show whatever the server said when
                        // the body is not a PickInfo.
                        tr = new TransactionResult(false, data);
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Sends only the password and parses a PicksToPickInfo. Error handling matches pickerPick,
     * including the check of res.Error and the raw-text fallback when parsing fails.
     */
    public Request getPicksToPick(final Context context, String password, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);

        return Globals.netServices.get("service/service_jb_beta3.php?f=getPicksToPick", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (res.Error != 0 || data.startsWith("NOK")) {
                    if (data.startsWith("NOK")) {
                        tr = new TransactionResult(false, nokMessage(context, data));
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                } else {
                    PicksToPickInfo pi = null;
                    try {
                        pi = PicksToPickInfo.fromJson(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pi != null) {
                        tr = new TransactionResult(true, pi);
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Sends the password and a date formatted by Globals.dateToString as yyyy-MM-dd, then parses a
     * PickerPicksInfo. Failures follow pickerPick's rules, so a parse failure reports the raw
     * reply.
     */
    public Request getPickerPicks(final Context context, String password, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("date", Globals.dateToString(date, "yyyy-MM-dd"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getPickerPicks", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (res.Error != 0 || data.startsWith("NOK")) {
                    if (data.startsWith("NOK")) {
                        tr = new TransactionResult(false, nokMessage(context, data));
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                } else {
                    PickerPicksInfo pi = null;
                    try {
                        pi = PickerPicksInfo.fromJson(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pi != null) {
                        tr = new TransactionResult(true, pi);
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Posts rather than gets, because the whole betslip travels as JSON text under "json". The
     * server's reply is parsed into a new Betslip; the argument bs is not updated, so callers
     * should use the one in Data.
     */
    public Request placeTicket(final Context context, Betslip bs, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // If toJson throws, the trace is printed and the post still goes out with an empty map.
        try {
            params.put("json", bs.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Globals.netServices.post("service/service_jb_beta3.php?f=placeBetslip", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    Betslip returnBs = null;
                    try {
                        returnBs = Betslip.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (returnBs != null) {
                        tr = new TransactionResult(true, returnBs);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * The date goes through Globals.toMysqlDate, and every space is then replaced by "T", so a
     * date and a time separated by a space become one token joined by T. The reply is a list of
     * local RaffleInfo.
     */
    public Request getResults(final Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getResults", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<RaffleInfo> ris = null;
                    try {
                        ris = RaffleInfo.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ris != null) {
                        tr = new TransactionResult(true, ris);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Only this results call checks for a null date, which it sends as an empty "date" value. pid
     * carries productID as decimal text. The reply is a single ResultsInfo, not a list.
     */
    public Request getResultsAll(final Context context, Calendar date, int productID, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", date == null ? "" : Globals.toMysqlDate(date).replace(" ", "T"));
        params.put("pid", String.valueOf(productID));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getResultsAll", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ResultsInfo ri = null;
                    try {
                        ri = ResultsInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ri != null) {
                        tr = new TransactionResult(true, ri);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same date handling as getResults, but it uses the Sena endpoint and the seninha RaffleInfo
     * list.
     */
    public Request getResultsSena(final Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getResultsSena", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.seninha.classes.RaffleInfo> ris = null;
                    try {
                        ris = com.lanvitix.seninha.classes.RaffleInfo.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ris != null) {
                        tr = new TransactionResult(true, ris);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Same date handling as getResults, but it uses the Quina endpoint and the quininha RaffleInfo
     * list.
     */
    public Request getResultsQuina(final Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getResultsQuina", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    ArrayList<com.lanvitix.quininha.classes.RaffleInfo> ris = null;
                    try {
                        ris = com.lanvitix.quininha.classes.RaffleInfo.arrayFromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ris != null) {
                        tr = new TransactionResult(true, ris);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * Calls the getDebtInfo endpoint with no parameters and treats failures the plain way.
     * res.Error is ignored, and a parse failure gives the generic error.
     */
    public Request getLastDebtInfo(final Context context, final TransactionCallback callback) {
        return Globals.netServices.get("service/service_jb_beta3.php?f=getDebtInfo", null, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (data.startsWith("NOK")) {
                    tr = new TransactionResult(false, nokMessage(context, data));
                } else {
                    DebtInfo di = null;
                    try {
                        di = DebtInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (di != null) {
                        tr = new TransactionResult(true, di);
                    } else {
                        tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }

    /**
     * The same endpoint as getLastDebtInfo, but with a date converted as in getResults. This
     * variant checks res.Error and falls back to the raw reply text, as the picker calls do, so a
     * server message reaches the caller unchanged.
     */
    public Request getDebtInfo(final Context context, Calendar date, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", Globals.toMysqlDate(date).replace(" ", "T"));

        return Globals.netServices.get("service/service_jb_beta3.php?f=getDebtInfo", params, res -> {
            TransactionResult tr;
            if (res.Success && res.ResponseData != null) {
                String data = (String)res.ResponseData;
                if (res.Error != 0 || data.startsWith("NOK")) {
                    if (data.startsWith("NOK")) {
                        tr = new TransactionResult(false, nokMessage(context, data));
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                } else {
                    DebtInfo di = null;
                    try {
                        di = DebtInfo.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (di != null) {
                        tr = new TransactionResult(true, di);
                    } else {
                        tr = new TransactionResult(false, data);
                    }
                }
            } else {
                tr = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(tr);
        });
    }
}
