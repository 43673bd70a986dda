/*
 * Picks a printer driver from saved settings or detected hardware, builds PrintDocuments for the
 * tickets, results, receipts and collection reports of several games, and passes them to that
 * driver. Every builder starts from getDocumentWithHeader and reuses helpers such as
 * addTicketHead, addTicketFoot, addTitle and addResult. These helpers read the shared
 * Globals.userInfo and the static PrinterDriver width, column and bitmap settings. The ticket and
 * status builders return their document to the caller, while the results, receipts, reports and
 * test page go straight to printDocument. init runs _4G_GC068.checkIfPresent, and getBuiltInDriver
 * and print later read the Present flag it sets. print appends the driver tag and app version as
 * the last line, then hands the document to the driver.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DebtInfo;
import com.lanvitix.jb_clube.classes.PickInfo;
import com.lanvitix.jb_clube.classes.PickerPicksInfo;
import com.lanvitix.jb_clube.classes.PicksToPickInfo;
import com.lanvitix.jb_clube.classes.RaffleGroupInfo;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine.TEXT_ALIGN;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine.TEXT_SIZE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static com.lanvitix.jb_clube.Globals.floatToCultureString;
import static com.lanvitix.jb_clube.Globals.floatToCurrencyString;
import static com.lanvitix.jb_clube.Globals.userInfo;

/**
 * The printer agent every screen uses: finds the printer (init/getDriver), builds the ticket,
 * result, receipt and report documents, and hands them to the driver (print/printDocument).
 */
public class PrinterAgent {

    private static final String TAG = "PrinterAgent";

    /**
     * Set by init from the result of getDriver; it keeps its default of false until init runs.
     */
    public static boolean PrinterAvailable = false;

    /** The built-in printer found on this terminal, kept so its service binding is reused. */
    private static PrinterDriver builtInDriver = null;

    /**
     * Shared across print retries so one progress dialog covers all the attempts made while
     * Bluetooth turns on. It is dismissed and cleared once printing goes ahead or enabling fails.
     */
    private static ProgressDialog btDialog = null;

    // ---------------------------------------------------------------------------------------
    // Printer choice
    // ---------------------------------------------------------------------------------------

    /**
     * Creating each vendor driver probes for its hardware; a missing vendor library only means
     * that printer is absent. PrinterAvailable tells the screens whether to show print buttons.
     */
    public static void init(Context context) {
        // Constructed only for its side effects, and the object is discarded.
        // ExceptionInInitializerError is caught as well, because a vendor class whose static setup
        // fails raises an Error, not an Exception.
        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {
        }

        // Unlike the IPosPrinter probe, only Exception is caught here.
        try {
            new Telpo(context);
        } catch (Exception ignored) {
        }

        // Must run before getDriver below and before any print, since both read _4G_GC068.Present.
        _4G_GC068.checkIfPresent();

        PrinterAvailable = getDriver(context) != null;
    }

    /**
     * Stores the printer chosen in ScanActivity: its type in lower case and its connection string
     * ("bth://" + MAC for the Bluetooth printers).
     */
    public static void installPrinter(Context context, String deviceType, String connectionString) {
        // Writes to the "printer" preferences that getDriver and isBluetoothDriver read. apply
        // writes to disk in the background, but SharedPreferences updates its in-memory values at
        // once, so the next getDriver already sees the new choice.
        SharedPreferences.Editor editor = context.getSharedPreferences("printer", Context.MODE_PRIVATE).edit();
        // Lower-cased so the cases in createDriver match: for example "DPP250" becomes "dpp250".
        // Locale.US avoids locale-specific case rules such as the Turkish dotless i.
        editor.putString("type", deviceType.toLowerCase(Locale.US));
        editor.putString("connectionString", connectionString);
        editor.apply();
    }

    /**
     * The printer chosen in ScanActivity, else the external printer set in
     * BluetoothDeviceListDialog, else the terminal's built-in printer, else NullPrinter.
     */
    public static PrinterDriver getDriver(Context context) {
        // An installed type takes priority even when an external Bluetooth printer is also
        // enabled.
        SharedPreferences prefs = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        // With no saved type or an unknown one, createDriver returns null and the search falls
        // through to the next source.
        PrinterDriver installed = createDriver(context, prefs.getString("type", ""), prefs.getString("connectionString", ""));
        if (installed != null)
            return installed;

        SharedPreferences external = context.getSharedPreferences("printer_pref", Context.MODE_PRIVATE);
        String address = external.getString("external_printer_address", "");
        if (external.getBoolean("external_printer_enabled", false)
                && "external".equals(external.getString("selected_printer", "")) && !address.isEmpty())
            return new GenericDriver(context, "bth://" + address);

        // NullPrinter is the last fallback, so this method returns a driver object even on a
        // terminal with no printer.
        PrinterDriver builtIn = getBuiltInDriver(context);
        return builtIn != null ? builtIn : new NullPrinter();
    }

    /** The driver for a type saved by installPrinter; null for none or an unknown type. */
    static PrinterDriver createDriver(Context context, String type, String connectionString) {
        // type must not be null, because a switch on a String throws NullPointerException for
        // null. connectionString is passed to each driver unchanged.
        switch (type) {
            case "generic":
                return new GenericDriver(context, connectionString);
            case "dpp250":
                return new DPP250(context, connectionString);
            case "gpos700":
                return new GPOS700(context, connectionString);
            case "mh20935":
                return new MH20935(context, connectionString);
            case "mht5800":
                return new MHT5800(context, connectionString);
            case "th03085":
                return new TH03085(context, connectionString);
            case "pagseguro":
                return new PagSeguro(context, connectionString);
            default:
                return null;
        }
    }

    private static PrinterDriver getBuiltInDriver(Context context) {
        // Checked before the cache and never stored in it, so a present _4G_GC068 wins even after
        // another built-in driver was cached, and each call gets a fresh instance.
        if (_4G_GC068.Present)
            return new _4G_GC068(context); // the serial port closes after each job
        // Once any probe below has succeeded, later calls skip all the probing and reuse the same
        // driver.
        if (builtInDriver != null)
            return builtInDriver;

        // The probes run in a fixed priority and the first present device wins. GPOS800 also needs
        // an Activity context, so from a plain Context the chain moves on to the next vendor. If
        // nothing matches, builtInDriver stays null and the next call probes again.
        if (GPOS780Driver.isPresent())
            builtInDriver = new GPOS780Driver(context);
        else if (GPOS800.isPresent() && context instanceof Activity)
            builtInDriver = GPOS800.getInstance((Activity) context);
        else if (Alvonia1.isPresent())
            builtInDriver = new Alvonia1(context);
        else if (Arny.isPresent())
            builtInDriver = new Arny(context);
        else if (PagSeguro.isPresent())
            builtInDriver = new PagSeguro(context, "");
        else if (IPosPrinter.isPresent(context))
            builtInDriver = IPosPrinter.INSTANCE != null ? IPosPrinter.INSTANCE : new IPosPrinter(context);
        else if (isPackageInstalled(context, "woyou.aidlservice.jiuiv5"))
            builtInDriver = new SunmiDriver(context);
        else if (PositivoDriver.isPresent(context))
            builtInDriver = new PositivoDriver(context);
        else if (Telpo.INSTANCE != null)
            builtInDriver = Telpo.INSTANCE;
        return builtInDriver;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. Any
            // exception is treated as "not installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isBluetoothDriver(Context context) {
        String conn = context.getSharedPreferences("printer", Context.MODE_PRIVATE).getString("connectionString", "");
        String type = context.getSharedPreferences("printer", Context.MODE_PRIVATE).getString("type", "");
        if (!type.isEmpty())
            return conn.startsWith("bth://");
        SharedPreferences external = context.getSharedPreferences("printer_pref", Context.MODE_PRIVATE);
        return external.getBoolean("external_printer_enabled", false)
                && "external".equals(external.getString("selected_printer", ""));
    }

    // ---------------------------------------------------------------------------------------
    // Printing
    // ---------------------------------------------------------------------------------------

    public static void printDocument(Context context, PrintDocument pd) {
        // Alias of print; the receipt, results and report methods in this class call this one.
        print(context, pd);
    }

    /**
     * Sends a document to the printer. A Bluetooth printer needs Bluetooth on: when it is off it
     * is turned on and the print is retried every 5 s under one progress dialog.
     */
    public static void print(Context context, PrintDocument pd) {
        // While a _4G_GC068 is present, the Bluetooth checks are skipped whatever
        // isBluetoothDriver says.
        if (!_4G_GC068.Present && isBluetoothDriver(context)) {
            // getDefaultAdapter returns null on devices without Bluetooth hardware.
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }

            if (!bt.isEnabled()) {
                // Only one dialog is created across retries: a later retry finds it still showing
                // and leaves it in place.
                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                    btDialog.show();
                }
                boolean enabling;
                try {
                    // enable() only reports whether switching on has started, not that Bluetooth
                    // is already on. It throws SecurityException when the Bluetooth permission is
                    // missing, which is treated the same as a false return.
                    enabling = bt.enable();
                } catch (SecurityException e) {
                    Log.e(TAG, "Bluetooth permission missing", e);
                    enabling = false;
                }
                // On failure the dialog is closed and cleared, so the next print starts with a
                // fresh one.
                if (!enabling) {
                    if (btDialog != null) {
                        btDialog.dismiss();
                        btDialog = null;
                    }
                    Globals.showMessage(context, "Não foi possível ligar o Bluetooth!");
                    return;
                }
                // Reruns the whole print on the main looper after 5000 ms, and the context and
                // document stay referenced until then. If Bluetooth is still off, enable is called
                // again: true schedules another wait, false ends with the error message.
                new Handler(Looper.getMainLooper()).postDelayed(() -> print(context, pd), 5000);
                return;
            }
        }

        // Reached once Bluetooth is on or not needed. It closes the dialog left by any earlier
        // retry.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // Appends to the caller's document, so passing the same PrintDocument to print twice adds
        // this tag line twice.
        pd.addLine(driver.getTag() + " " + Globals.VERSION_NAME, TEXT_ALIGN.RIGHT, TEXT_SIZE.SMALL);
        driver.printDocument(context, pd);
    }

    public static void printTest(Activity context) {
        // Prints the same text in each of the three alignments so the driver's handling of each
        // can be checked on paper.
        PrintDocument pd = getDocumentWithHeader();
        pd.addLine(context.getString(R.string.app_name), TEXT_ALIGN.CENTER);
        pd.addLine(getSeparator());
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.LEFT);
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.CENTER);
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.RIGHT);
        pd.addLine(getSeparator());
        pd.addLine("");
        print(context, pd);
    }

    // ---------------------------------------------------------------------------------------
    // Document parts
    // ---------------------------------------------------------------------------------------

    /** Every document starts with the logo (when the printer takes bitmaps) and, for test users, the no-value warning. */
    public static PrintDocument getDocumentWithHeader() {
        PrintDocument pd = new PrintDocument();
        // The logo is scaled to the full PixelsWidth. With bitmaps unsupported or no logo loaded,
        // the document starts with text.
        if (PrinterDriver.BitmapSupport && Globals.logo != null)
            pd.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), TEXT_ALIGN.CENTER);
        // Most ticket builders add the warning a second time after the bets, so test tickets show
        // it at both top and bottom.
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);
        return pd;
    }

    private static void addTestUserWarning(PrintDocument pd) {
        // Fixed text lines, each centered on its own, that stack into a box whatever the printer's
        // column count.
        pd.addLine("*********************", TEXT_ALIGN.CENTER);
        pd.addLine("***** SEM VALOR *****", TEXT_ALIGN.CENTER);
        pd.addLine("*** EM TREINAMENTO **", TEXT_ALIGN.CENTER);
        pd.addLine("*********************", TEXT_ALIGN.CENTER);
    }

    private static Bitmap resizeBitmap(Bitmap source, int newWidth) {
        // One scale factor for both axes keeps the aspect ratio. For example, a 576x200 logo with
        // PixelsWidth 384 gives 384/576 = 0.667 and becomes 384x133. The float cast matters:
        // integer division would give a scale of 0 here.
        float scale = (float) newWidth / source.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private static String getSeparator() {
        // A row of "-" padded out to PrinterDriver.Columns, used as the document's divider.
        return Globals.rightPadding("", "-", PrinterDriver.Columns);
    }

    /** Server, package, version, agent, code and id joined by "|", as the game tickets do. */
    private static String getQrCodeData(Context context, String agentName, String code, int id) {
        // Locale.US keeps the numbers in plain ASCII digits. For example, version 57, agent
        // "agent1", code "X9" and id 1234 give "<server>|<package>|57|agent1|X9|1234". A "|"
        // inside agentName or code would add extra fields for a reader that splits on it.
        return String.format(Locale.US, "%s|%s|%d|%s|%s|%d", NetServices.SERVER_BASE, context.getPackageName(),
                Globals.VERSION_CODE, agentName, code, id);
    }

    private static void addTicketHead(Context context, PrintDocument pd, Calendar date, int id, String agentName, int printVia) {
        // The region header is printed only when userInfo, its Region and TicketHeader are all
        // set.
        if (userInfo != null && userInfo.Region != null && userInfo.Region.TicketHeader != null)
            pd.addLine(userInfo.Region.TicketHeader, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator());
        // The stored date goes through Globals.utcToLocal before formatting. With no date the line
        // is left out.
        if (date != null)
            pd.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss",
                    Globals.utcToLocal(date)), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("Bilhete Id:" + id, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(context.getString(R.string.agente_) + agentName, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        // printVia counts prints of this ticket: 1 is the first print and anything higher adds the
        // reprint line. The status builders pass 1, so they never show it.
        if (printVia > 1)
            pd.addLine(context.getString(R.string.reimpress_o), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
    }

    private static void addTicketFoot(Context context, PrintDocument pd, String agentName, String code, int id, String footer) {
        // The order is fixed: blank line, QR code of getQrCodeData, the code as text, blank line,
        // footer lines, separator.
        pd.addLine("");
        pd.addLine(new QRCodeData(getQrCodeData(context, agentName, code, id)), TEXT_ALIGN.CENTER);
        pd.addLine(String.format(context.getString(R.string.code_) + " %s", code), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");
        // A footer is split on "\n", and each line is printed small, bold and centered. A null
        // footer prints nothing and adds no extra blank line.
        if (footer != null) {
            for (String line : footer.split("\n"))
                pd.addLine(line, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL, true);
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
    }

    private static String ticketFooter() {
        // Null when there is no logged-in user or no region, which addTicketFoot treats as no
        // footer.
        return userInfo != null && userInfo.Region != null ? userInfo.Region.TicketFooter : null;
    }

    /** A game's own footer from the region settings, else the common one. */
    private static String ticketFooter(String gameFooter) {
        return gameFooter != null ? gameFooter : ticketFooter();
    }

    /** Multi-line text, one left-aligned line each. */
    private static void addText(PrintDocument pd, String text) {
        // A null text adds nothing, while an empty string adds one empty line, since
        // "".split("\n") yields one empty element. Trailing newlines are dropped by split:
        // "A\nB\n" gives two lines.
        if (text == null)
            return;
        for (String line : text.split("\n"))
            pd.addLine(line);
    }

    private static void addTitle(PrintDocument pd, String title) {
        pd.addLine(title, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
    }

    private static String formatJBRaffle(RaffleInfo r) {
        // The name, then " - " and the date as dd/MM/yyyy HH:mm; without a date, only the name.
        return r.Name + (r.Date != null ? " - " + Globals.dateToString(r.Date, "dd/MM/yyyy HH:mm") : "");
    }

    // ---------------------------------------------------------------------------------------
    // JB tickets
    // ---------------------------------------------------------------------------------------

    /** The JB (jogo do bicho) ticket: its bets, draws, total, QR code and footer. */
    public static PrintDocument printTicket(Context context, Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        // The betslip's own PrintVia decides whether the reprint mark appears.
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, b.PrintVia);
        // The placement line appears only when the placement and its name both exist.
        if (b.Placement != null && b.Placement.Name != null)
            pd.addLine(b.Placement.Name, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);

        // Each part's text may span several lines; a blank line separates one part from the next.
        for (TicketPartInfo part : b.Parts) {
            addText(pd, part.toString(false));
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);

        // Second test-user warning, placed after the bets and before the draws.
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);

        pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", TEXT_ALIGN.CENTER);
        for (RaffleInfo r : b.Raffles)
            pd.addLine(formatJBRaffle(r), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");

        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        addTicketFoot(context, pd, b.AgentName, b.Code, b.Id, ticketFooter());
        return pd;
    }

    /**
     * The instant ticket of a betslip (b.Instant): its bets, its draw with the numbers drawn, and
     * the prize.
     */
    public static PrintDocument printInstantTicket(Context context, Betslip b) {
        // Falls back to the betslip itself when it has no Instant part, so either the parent
        // betslip or the instant one can be passed.
        Betslip instant = b.Instant != null ? b.Instant : b;
        PrintDocument pd = getDocumentWithHeader();
        addTicketHead(context, pd, instant.mDate, instant.Id, instant.AgentName, instant.PrintVia);
        pd.addLine(context.getString(R.string.jb_instant), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);

        for (TicketPartInfo part : instant.Parts) {
            addText(pd, part.toString(false));
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);

        for (RaffleInfo r : instant.Raffles) {
            pd.addLine(formatJBRaffle(r), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            // A draw with no result yet prints only its name. A drawn one adds its numbers,
            // formatted by getFormattedJB over a one-element list and trimmed of blank lines at
            // either end.
            if (r.Result != null && !r.Result.isEmpty())
                addText(pd, ResultsInfo.getFormattedJB(singleton(r), null).trim());
        }
        pd.addLine("");

        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(instant.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        // The status text followed by the prize amount, in large bold type, as the ticket's last
        // figure.
        pd.addLine(instant.getStatusString() + " " + floatToCurrencyString(instant.getPrize(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        addTicketFoot(context, pd, instant.AgentName, instant.Code, instant.Id, ticketFooter());
        return pd;
    }

    /**
     * Wraps one draw in a new mutable list, because getFormattedJB takes a list.
     */
    private static ArrayList<RaffleInfo> singleton(RaffleInfo r) {
        ArrayList<RaffleInfo> list = new ArrayList<>();
        list.add(r);
        return list;
    }

    /** The state of a JB ticket: status, each bet with its result, and the prize. */
    public static PrintDocument printTicketStatus(Context context, Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        // printVia is fixed at 1, so a status document never carries the reprint mark. It also
        // gets no test-user warning after the bets and no QR footer.
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, 1);
        pd.addLine(b.getStatusString(), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        for (TicketPartInfo part : b.Parts) {
            addText(pd, part.toString(false));
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        for (RaffleInfo r : b.Raffles)
            pd.addLine(formatJBRaffle(r), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.premios) + ": " + floatToCurrencyString(b.getPrize(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        return pd;
    }

    /** Prints the receipt of a paid JB ticket; picker is the user who paid it (null: the agent). */
    public static void printPayTicketReceipt(Context context, UserInfo picker, Betslip b) {
        // Printed at once rather than returned; for JB the amount paid is b.getPrize().
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_jb), picker,
                b.Id, b.Code, b.AgentName, b.getPrize(), b.DatePaid));
    }

    private static PrintDocument payReceipt(Context context, String title, UserInfo picker, int id, String code,
                                            String agentName, float prize, Calendar datePaid) {
        // Shared by every pay receipt; only the title and the source of the amount differ per
        // game.
        PrintDocument pd = getDocumentWithHeader();
        addTitle(pd, title);
        pd.addLine("Bilhete Id:" + id, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(String.format(context.getString(R.string.code_) + " %s", code), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.agente_) + agentName, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        // The payer line appears only when a picker is passed.
        if (picker != null)
            pd.addLine(context.getString(R.string.pagamento) + ": " + picker.Username, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.pago) + ": " + floatToCurrencyString(prize, false), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        // DatePaid goes through utcToLocal. Without it, the current device time is printed
        // instead.
        pd.addLine(Globals.dateTimeToString(datePaid != null ? Globals.utcToLocal(datePaid) : Calendar.getInstance()),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        return pd;
    }

    // ---------------------------------------------------------------------------------------
    // Futebol Fácil
    // ---------------------------------------------------------------------------------------

    public static PrintDocument printFutebolFacilTicket(Context context, com.lanvitix.ff.classes.Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        // Same head as the JB ticket, using this game's betslip fields.
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, b.PrintVia);
        pd.addLine(context.getString(R.string.futebolfacil), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.TicketPartInfo part : b.Parts) {
            addText(pd, part.toString(false));
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);
        pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.RaffleInfo r : b.Raffles)
            pd.addLine(r.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");
        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        // Needs userInfo and its Region to be set, since the game footer is read from them
        // directly. A null game footer falls back to the common one.
        addTicketFoot(context, pd, b.AgentName, b.Code, b.Id, ticketFooter(userInfo.Region.FutebolFacilTicketFooter));
        return pd;
    }

    public static PrintDocument printFFTicketStatus(Context context, com.lanvitix.ff.classes.Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        // Fixed printVia of 1, as in the JB status document.
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, 1);
        pd.addLine(b.getStatusString(), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.TicketPartInfo part : b.Parts) {
            addText(pd, part.toString(false));
            pd.addLine("");
        }
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.RaffleInfo r : b.Raffles)
            pd.addLine(r.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(context.getString(R.string.premios) + ": " + floatToCurrencyString(b.getPrize(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        return pd;
    }

    public static void printFfPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.ff.classes.Betslip b) {
        // Futebol Fácil pays getPrize(), like JB.
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_ff), picker,
                b.Id, b.Code, b.AgentName, b.getPrize(), b.DatePaid));
    }

    // Pay receipts of the number games and rifa (FragmentWinnersX): the ticket's return is the prize paid.

    public static void printSenaPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.seninha.classes.Betslip b) {
        // Same receipt layout as JB; only the title string and the amount field change.
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_sena), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    public static void printQuinaPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.quininha.classes.Betslip b) {
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_quina), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    public static void printLotinhoPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.lotinha.classes.Betslip b) {
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_lotinho), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    public static void printKeno20PayTicketReceipt(Context context, UserInfo picker, com.lanvitix.keno20.classes.Betslip b) {
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_keno20), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    public static void printQuinaBrPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.quinabr.classes.Betslip b) {
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_quinabr), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    public static void printRifaPayTicketReceipt(Context context, UserInfo picker, com.lanvitix.rifa.classes.Betslip b) {
        printDocument(context, payReceipt(context, context.getString(R.string.recibo_de_pagamento_rifa), picker,
                b.Id, b.Code, b.AgentName, b.Return, b.DatePaid));
    }

    // ---------------------------------------------------------------------------------------
    // Number games: the game modules' own agents build these tickets
    // ---------------------------------------------------------------------------------------

    public static PrintDocument printKeno20Ticket(Context context, com.lanvitix.keno20.classes.Betslip b, boolean withoutPrice) {
        return com.lanvitix.keno20.printer_agent.PrinterAgent.printTicket(context, b);
    }

    public static PrintDocument printLotinhoTicket(Context context, com.lanvitix.lotinha.classes.Betslip b, boolean withoutPrice) {
        return com.lanvitix.lotinha.printer_agent.PrinterAgent.printTicket(context, b);
    }

    public static PrintDocument printQuinaTicket(Context context, com.lanvitix.quininha.classes.Betslip b, boolean withoutPrice) {
        return com.lanvitix.quininha.printer_agent.PrinterAgent.printTicket(context, b);
    }

    public static PrintDocument printSenaTicket(Context context, com.lanvitix.seninha.classes.Betslip b, boolean withoutPrice) {
        return com.lanvitix.seninha.printer_agent.PrinterAgent.printTicket(context, b);
    }

    /** Quina BR: each bet as its numbers on a 1..80 grid, then draws, total, QR code and footer. */
    public static PrintDocument printQuinaBrTicket(Context context, com.lanvitix.quinabr.classes.Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, b.PrintVia);
        // Each hunch part gets its own block: the count of numbers, the grid, and the stake.
        for (com.lanvitix.quinabr.classes.TicketPart part : b.Hunches) {
            pd.addLine("");
            pd.addLine(part.TenCount + " dezenas", TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
            pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
            // A maximum of 80 gives eight full rows of ten cells.
            addNumberGrid(pd, part.Hunch, 80);
            pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
            pd.addLine(context.getString(R.string.aposta) + ": " + floatToCurrencyString(part.Amount, false),
                    TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        }
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);
        pd.addLine("");
        pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", TEXT_ALIGN.CENTER);
        for (com.lanvitix.quinabr.classes.RaffleInfo r : b.Raffles)
            pd.addLine(r.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");
        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        // Needs userInfo and its Region set; the Quina BR footer falls back to the common one when
        // null.
        addTicketFoot(context, pd, b.AgentName, b.Code, b.Id, ticketFooter(userInfo.Region.QuinaBrTicketFooter));
        return pd;
    }

    /**
     * Draws numbers 1..max as rows of ten 3-character cells, showing the chosen ones, as the game
     * modules' tickets do. The hunch is numbers joined by "-".
     */
    private static void addNumberGrid(PrintDocument pd, String hunch, int max) {
        // Pieces that are not integers, such as the empty piece from a doubled "-", are skipped,
        // so a malformed hunch still prints the numbers it can.
        ArrayList<Integer> chosen = new ArrayList<>();
        for (String s : hunch.split("-")) {
            try {
                chosen.add(Integer.parseInt(s.trim()));
            } catch (Exception ignored) {
            }
        }
        StringBuilder line = new StringBuilder("|");
        for (int n = 1; n <= max; n++) {
            // A chosen number prints as two digits and a space, for example 7 becomes "07 ". Any
            // other number prints as three spaces, so every cell is three characters wide.
            line.append(chosen.contains(n) ? String.format(Locale.US, "%02d ", n) : "   ");
            // A row ends at every tenth number and at max; the last cell's trailing space is cut
            // before the closing "|". For example, with 3 chosen the first row is "|", six spaces,
            // "03", 21 spaces and "|": 31 characters in all.
            if (n % 10 == 0 || n == max) {
                pd.addLine(line.substring(0, line.length() - 1) + "|", TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
                line = new StringBuilder("|");
            }
        }
    }

    /** Rifa: the raffle, the chosen numbers and, unless withoutPrice, the value. */
    public static PrintDocument printRifaTicket(Context context, com.lanvitix.rifa.classes.Betslip b, boolean withoutPrice) {
        PrintDocument pd = getDocumentWithHeader();
        // Rifa betslips carry their date in Date rather than mDate.
        addTicketHead(context, pd, b.Date, b.Id, b.AgentName, b.PrintVia);
        pd.addLine(context.getString(R.string.rifa), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        if (b.Raffle != null)
            pd.addLine(b.Raffle.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        StringBuilder numbers = new StringBuilder();
        // The numbers are joined by single spaces into one large bold line: hunches "12" and "345"
        // give "12 345". An empty list prints an empty line.
        for (String n : b.Hunches) {
            if (numbers.length() > 0)
                numbers.append(" ");
            numbers.append(n);
        }
        pd.addLine(numbers.toString(), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);
        // With withoutPrice set, the total line is left out; the QR footer still prints.
        if (!withoutPrice)
            pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue(), false),
                    TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        addTicketFoot(context, pd, b.AgentName, b.Code, b.Id, ticketFooter());
        return pd;
    }

    /** Super 4: one ticket with a bet in each of the four games. */
    public static PrintDocument printSuper4Ticket(Context context, com.lanvitix.super4.classes.Betslip b) {
        PrintDocument pd = getDocumentWithHeader();
        addTicketHead(context, pd, b.mDate, b.Id, b.AgentName, b.PrintVia);
        pd.addLine(context.getString(R.string.super4), TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        pd.addLine(context.getString(R.string.bola5), TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        // Each sub-betslip's hunches print under that game's name, with no blank lines between
        // parts.
        for (com.lanvitix.quininha.classes.TicketPart t : b.Bola5Betslip.Hunches)
            addText(pd, t.toString(false));
        pd.addLine(context.getString(R.string.bola6), TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        for (com.lanvitix.seninha.classes.TicketPart t : b.Bola6Betslip.Hunches)
            addText(pd, t.toString(false));
        pd.addLine(context.getString(R.string.keno20), TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        for (com.lanvitix.keno20.classes.TicketPart t : b.Keno20Betslip.Hunches)
            addText(pd, t.toString(false));
        pd.addLine(context.getString(R.string.lotinha), TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        for (com.lanvitix.lotinha.classes.TicketPart t : b.LotBetslip.Hunches)
            addText(pd, t.toString(false));
        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);
        if (userInfo != null && userInfo.IsTestUser)
            addTestUserWarning(pd);
        pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", TEXT_ALIGN.CENTER);
        for (com.lanvitix.super4.classes.RaffleInfo r : b.Raffles)
            pd.addLine(r.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");
        // The total is the betslip total times the number of draws, with at least 1: 2.00 over 3
        // draws prints 6.00, and with no draws it prints 2.00.
        pd.addLine(context.getString(R.string.valor_total) + ": " + floatToCurrencyString(b.getTotalValue() * Math.max(1, b.Raffles.size()), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        // Needs userInfo and its Region set; the Super 4 footer falls back to the common one when
        // null.
        addTicketFoot(context, pd, b.AgentName, b.Code, b.Id, ticketFooter(userInfo.Region.Super4TicketFooter));
        return pd;
    }

    // ---------------------------------------------------------------------------------------
    // Results
    // ---------------------------------------------------------------------------------------

    private static PrintDocument resultsDocument(String title, Calendar date) {
        // The date line appears only when a date is given; the Sena and Quina results pass null.
        PrintDocument pd = getDocumentWithHeader();
        addTitle(pd, title);
        if (date != null)
            pd.addLine(Globals.dateToString(date, "dd/MM/yyyy"), TEXT_ALIGN.CENTER);
        return pd;
    }

    /** A draw and its numbers ("-" until it is drawn). */
    private static void addResult(PrintDocument pd, String raffle, String result) {
        pd.addLine("");
        pd.addLine(raffle, TEXT_ALIGN.LEFT, TEXT_SIZE.NORMAL, true);
        // A null or empty result prints "-", so draws not yet made still show.
        pd.addLine(result == null || result.isEmpty() ? "-" : result, TEXT_ALIGN.CENTER);
    }

    public static void printResultsJB(Context context, ArrayList<RaffleGroupInfo> groups, Calendar date) {
        // Each JB group prints its name, then every date's draws through getFormattedJB.
        // RaffleDates is walked by index with size and valueAt.
        PrintDocument pd = resultsDocument(context.getString(R.string.resultados), date);
        for (RaffleGroupInfo g : groups) {
            pd.addLine("");
            pd.addLine(g.Name, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
            for (int i = 0; i < g.RaffleDates.size(); i++)
                addText(pd, ResultsInfo.getFormattedJB(g.RaffleDates.valueAt(i), null));
        }
        printDocument(context, pd);
    }

    public static void printResultsFF(Context context, ArrayList<com.lanvitix.ff.classes.RaffleGroupInfo> groups, Calendar date) {
        // Futebol Fácil prints each group's name before its draws; the other number-game results
        // below do not.
        PrintDocument pd = resultsDocument(context.getString(R.string.futebolfacil), date);
        for (com.lanvitix.ff.classes.RaffleGroupInfo g : groups) {
            pd.addLine(g.Name, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.ff.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        }
        printDocument(context, pd);
    }

    public static void printResultsKeno20(Context context, ArrayList<com.lanvitix.keno20.classes.RaffleGroupInfo> groups, Calendar date) {
        // No group names here: the draws of all groups and dates run together in one list.
        PrintDocument pd = resultsDocument(context.getString(R.string.keno20), date);
        for (com.lanvitix.keno20.classes.RaffleGroupInfo g : groups)
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.keno20.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsLotinho(Context context, ArrayList<com.lanvitix.lotinha.classes.RaffleGroupInfo> groups, Calendar date) {
        PrintDocument pd = resultsDocument(context.getString(R.string.lotinha), date);
        for (com.lanvitix.lotinha.classes.RaffleGroupInfo g : groups)
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.lotinha.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsQuinaBr(Context context, ArrayList<com.lanvitix.quinabr.classes.RaffleGroupInfo> groups, Calendar date) {
        PrintDocument pd = resultsDocument(context.getString(R.string.quinabr), date);
        for (com.lanvitix.quinabr.classes.RaffleGroupInfo g : groups)
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.quinabr.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsBola5(Context context, ArrayList<com.lanvitix.quininha.classes.RaffleGroupInfo> groups, Calendar date) {
        PrintDocument pd = resultsDocument(context.getString(R.string.bola5), date);
        for (com.lanvitix.quininha.classes.RaffleGroupInfo g : groups)
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.quininha.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsBola6(Context context, ArrayList<com.lanvitix.seninha.classes.RaffleGroupInfo> groups, Calendar date) {
        PrintDocument pd = resultsDocument(context.getString(R.string.bola6), date);
        for (com.lanvitix.seninha.classes.RaffleGroupInfo g : groups)
            for (int i = 0; i < g.RaffleDates.size(); i++)
                for (com.lanvitix.seninha.classes.RaffleInfo r : g.RaffleDates.valueAt(i))
                    addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsSena(Context context, ArrayList<com.lanvitix.seninha.classes.RaffleInfo> results) {
        // Takes a flat list of draws, and the page has a title but no date line.
        PrintDocument pd = resultsDocument(context.getString(R.string.resultado_sena), null);
        for (com.lanvitix.seninha.classes.RaffleInfo r : results)
            addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsQuina(Context context, ArrayList<com.lanvitix.quininha.classes.RaffleInfo> results) {
        PrintDocument pd = resultsDocument(context.getString(R.string.resultado_quina), null);
        for (com.lanvitix.quininha.classes.RaffleInfo r : results)
            addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    public static void printResultsRifa(Context context, ResultsInfo results) {
        // results must not be null, since its Date is read to head the page. A null Rifa list
        // prints only that header.
        PrintDocument pd = resultsDocument(context.getString(R.string.rifa), results.Date);
        if (results.Rifa != null)
            for (com.lanvitix.rifa.classes.RaffleInfo r : results.Rifa)
                addResult(pd, r.getFormatted(), r.Result);
        printDocument(context, pd);
    }

    // ---------------------------------------------------------------------------------------
    // Picks (recolha) and debt
    // ---------------------------------------------------------------------------------------

    /** The agent's cash summary, as FragmentPick shows it. */
    public static void printDebtInfo(Context context, DebtInfo d) {
        PrintDocument pd = getDocumentWithHeader();
        // The heading uses read_date, while the time stamp at the bottom uses date.
        pd.addLine("RECOLHA - " + Globals.dateToString(d.read_date, "dd/MM/yyyy"), TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        pd.addLine(getSeparator());
        // The label pads to 11 characters plus ": " so the values line up in a column. The sign
        // chooses the label: pre_debt of -150 prints "Haver ant  : " with 150, and 0 or more
        // prints "Deve ant   : ".
        pd.addLine(((d.pre_debt >= 0) ? "Deve ant   : " : "Haver ant  : ") + floatToCultureString(Math.abs(d.pre_debt)));
        pd.addLine("Total dia  : " + floatToCultureString(d.total_amount));
        pd.addLine("Venda cr.  : " + floatToCultureString(d.credit_sell));
        // Commission, online commission, credit withdrawals, chargebacks and credit expenses are
        // negated for display, so a stored 12.5 commission prints as negative.
        pd.addLine("Comissão   : " + floatToCultureString(-d.v_comission));
        pd.addLine("Comissão cr: " + floatToCultureString(-d.online_comission));
        pd.addLine("Prêmios    : " + floatToCultureString(d.total_prize));
        pd.addLine("Resgate cr : " + floatToCultureString(-d.credit_withdraw));
        pd.addLine("Estorno    : " + floatToCultureString(-d.chargeback));
        pd.addLine("Est com    : " + floatToCultureString(d.comission_chargeback));
        pd.addLine("Despesas cr: " + floatToCultureString(-d.expenses_credit));
        pd.addLine("Despesas db: " + floatToCultureString(d.expenses_debit));
        pd.addLine("Recebimento: " + floatToCultureString(d.provision));
        pd.addLine("Pagamento  : " + floatToCultureString(d.extra_provision));
        // The same sign rule as the opening line, printed bold: Deve for 0 or more, Haver for a
        // negative debt, always shown as its absolute value.
        pd.addLine(((d.debt >= 0) ? "Deve       : " : "Haver      : ") + floatToCultureString(Math.abs(d.debt)), TEXT_ALIGN.LEFT, TEXT_SIZE.NORMAL, true);
        pd.addLine(getSeparator());
        // The time stamp goes through utcToLocal and is left out when date is null.
        if (d.date != null)
            pd.addLine(Globals.dateTimeToString(Globals.utcToLocal(d.date)), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        printDocument(context, pd);
    }

    /** The agents a picker still has to collect from, with each debt and the total. */
    public static void printPicksToPick(Context context, PicksToPickInfo info) {
        PrintDocument pd = getDocumentWithHeader();
        addTitle(pd, context.getString(R.string.recolha));
        for (PicksToPickInfo.Item item : info.Items)
            pd.addLine(item.Username + " " + (item.Name != null ? item.Name : "") + ": " + floatToCultureString(item.Debt));
        pd.addLine(getSeparator());
        pd.addLine(context.getString(R.string.total) + ": " + floatToCultureString(info.Total), TEXT_ALIGN.LEFT, TEXT_SIZE.NORMAL, true);
        // Stamped with the current device time, not with a date from the server.
        pd.addLine(Globals.dateTimeToString(Calendar.getInstance()), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        printDocument(context, pd);
    }

    /** A picker's collections (received) and payments of a day, with their totals. */
    public static void printPickerPicks(Context context, PickerPicksInfo info) {
        PrintDocument pd = getDocumentWithHeader();
        addTitle(pd, context.getString(R.string.recebimento_pagamento));
        // The date line is left out when Date is null.
        if (info.Date != null)
            pd.addLine(Globals.dateToString(info.Date, "dd/MM/yyyy"), TEXT_ALIGN.CENTER);
        for (PickInfo p : info.Picks)
            pd.addLine("#" + p.Id + " " + p.AgentName + ": " + floatToCultureString(p.Value));
        pd.addLine(getSeparator());
        pd.addLine(context.getString(R.string.recebimento) + ": " + floatToCultureString(info.TotalReceived));
        pd.addLine(context.getString(R.string.pagamento) + ": " + floatToCultureString(info.TotalPaid));
        printDocument(context, pd);
    }

    /** The receipt of one collection: who collected from whom, the value and the debt left. */
    public static void printPickReceipt(Context context, PickInfo p) {
        PrintDocument pd = getDocumentWithHeader();
        addTitle(pd, context.getString(R.string.recibo_de_recolha));
        pd.addLine(context.getString(R.string.id_recolha) + ": " + p.Id, TEXT_ALIGN.CENTER, TEXT_SIZE.NORMAL, true);
        pd.addLine(context.getString(R.string.agente_) + p.AgentName);
        if (p.Picker != null)
            pd.addLine(context.getString(R.string.recolha) + ": " + p.Picker.Username);
        pd.addLine(context.getString(R.string.valor) + ": " + floatToCurrencyString(p.Value, false), TEXT_ALIGN.LEFT, TEXT_SIZE.LARGE, true);
        // NewDebt of 0 or more prints as Deve and a negative one as Haver, shown as its absolute
        // value.
        pd.addLine((p.NewDebt >= 0 ? "Deve       : " : "Haver      : ") + floatToCultureString(Math.abs(p.NewDebt)));
        // Uses the pick's Date through utcToLocal, or the current device time when it is null.
        pd.addLine(Globals.dateTimeToString(p.Date != null ? Globals.utcToLocal(p.Date) : Calendar.getInstance()),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine(getSeparator());
        printDocument(context, pd);
    }
}
