/*
 * Builds printable receipts (ticket slips with number grids, lists of upcoming raffles and prize
 * tables) and sends a document to the printer driver that the jb_clube PrinterAgent reports. Each
 * builder starts from getDocumentWithHeader, which may add a scaled logo and a test-user banner,
 * then appends its own lines and returns the document without printing it. print checks Bluetooth
 * first unless _4G_GC068.Present is set, showing a shared progress dialog and calling itself again
 * through the main looper while the adapter switches on. It then appends a driver tag line and
 * hands the document to the driver. PrinterAvailable stays false until init finds a driver.
 */
package com.lanvitix.seninha.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.RaffleInfo;
import com.lanvitix.seninha.classes.TicketPart;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {
    /**
     * Shared by every call to print, including the delayed retries, so a retry finds the dialog
     * already showing and does not open a second one; it is dismissed and cleared once printing
     * proceeds or enabling fails.
     */
    private static ProgressDialog btDialog;
    /**
     * Only init sets this, and only to true; nothing here sets it back to false.
     */
    public static boolean PrinterAvailable;

    /**
     * Returns without printing in four cases: no Bluetooth adapter, enable refused, adapter still
     * switching on (a retry is then scheduled), or no driver; all but the retry case show a
     * message.
     */
    public static void print(final Context context, final PrintDocument document) {
        // When _4G_GC068.Present is true the Bluetooth check is skipped entirely and the document
        // goes straight to the driver.
        if (!_4G_GC068.Present) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    if (btDialog == null || !btDialog.isShowing()) {
                        btDialog = new ProgressDialog(context);
                        btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                        btDialog.show();
                    }

                    boolean enabling = false;
                    try {
                        // enable() only starts switching the adapter on, so a true result means
                        // the request was accepted, not that the adapter is ready. A
                        // SecurityException leaves enabling false and takes the failure path
                        // below.
                        enabling = bluetoothAdapter.enable();
                    } catch (SecurityException e) {
                        android.util.Log.e("PrinterAgent", "Bluetooth permission missing", e);
                    }
                    if (!enabling) {
                        btDialog.dismiss();
                        btDialog = null;
                        Globals.showMessage(context, "Não foi possível ligar o Bluetooth!");
                        return;
                    }
                    // Retry once Bluetooth has had time to switch on
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The retry re-enters print with the same document, so nothing has been added
                    // to it yet; if Bluetooth is still off after 5000 ms the dialog stays up and
                    // another retry is scheduled while enabling is accepted, with no limit on the
                    // number of attempts.
                    handler.postDelayed(() -> print(context, document), 5000);

                    return;
                }
            } else {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }
        }
        // Reached once Bluetooth is on or not needed, so a dialog left open by earlier retries is
        // closed before printing.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        PrinterDriver activeDriver = com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);

        if (activeDriver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // Added to the caller's document, so the driver tag and version always end the printout;
        // printing the same document object twice adds this line twice.
        document.addLine(activeDriver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);
        activeDriver.printDocument(context, document);
    }

    private static PrinterDriver getDriver(Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);

    }

    private static void addTestUserWarning(PrintDocument document) {
        document.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    public static PrintDocument printTicket(Context context, Betslip betslip) {
        PrintDocument document = getDocumentWithHeader();
        document.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
        document.addLine(getSeparator());
        document.addLine(context.getString(R.string.data_e_hora_) + " " + android.text.format.DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        document.addLine("Bilhete Id:" + betslip.Id, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
        document.addLine(context.getString(R.string.agente) + ": " + betslip.AgentName, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        if (betslip.PrintVia > 1)
            document.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        // Each TicketPart becomes its own block: a heading with TenCount and PrizeValue, a number
        // grid, then the stake and the possible gain.
        for (TicketPart ticketPart : betslip.Hunches) {
            document.addLine("");
            document.addLine(ticketPart.TenCount + " dezenas - " +
                    Globals.floatToCurrencyString(ticketPart.PrizeValue), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
            document.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);

            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<Integer> hunch = new ArrayList<Integer>();
            // Hunch is dash-separated; each piece is trimmed and parsed, and pieces that are not
            // integers are dropped silently, so "05-12- x-60" yields 5, 12 and 60.
            String[] temp = ticketPart.Hunch.split("-");
            for (String s : temp)
                try {
                    hunch.add(Integer.parseInt(s.trim()));
                } catch (Exception ignored) {
                }

            // Print numbers 1..60 as a grid of ten per row, showing only the chosen ones
            stringBuilder.append("|");
            // Cells are three characters wide, either the zero-padded number with a space or three
            // spaces. Chosen values outside 1..60 never appear, and duplicates change nothing.
            for (int i = 0; i < 60; i++) {
                if (hunch.contains(i + 1))
                    stringBuilder.append(String.format(Locale.US, "%02d ", i + 1));
                else
                    stringBuilder.append("   ");
                // After every tenth cell the row is closed by cutting the last cell's trailing
                // space and adding a bar, so every row is 31 characters. With only 5 chosen, the
                // first row is a bar, twelve spaces, "05", fifteen spaces and a bar.
                if ((i + 1) % 10 == 0) {
                    document.addLine(stringBuilder.substring(0, stringBuilder.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("|");
                }
            }

            document.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);

            document.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(ticketPart.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
            // The possible gain is the stake times PrizeValue; a stake of 2 with PrizeValue 100
            // prints 200.
            document.addLine(context.getString(R.string.possivel_ganho) + "  : " + Globals.floatToCurrencyString(ticketPart.Amount * ticketPart.PrizeValue, false),
                    PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        }

        // For a test user this is the second banner, since getDocumentWithHeader already added one
        // at the top.
        if (Globals.userInfo.IsTestUser)
            addTestUserWarning(document);

        document.addLine("");
        document.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raffleInfo : betslip.Raffles) {
            document.addLine(raffleInfo.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        }

        document.addLine("");
        document.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.getTotalValue(), false),
                PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
        document.addLine("");
        // The QR payload comes from getQrCodeData; the readable line below it repeats only
        // betslip.Code.
        document.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        document.addLine("");

        // The footer is optional. When present, each newline-separated part becomes its own line,
        // followed by one blank line.
        if (Globals.userInfo.Region.TicketFooter != null) {
            for (String line : Globals.userInfo.Region.TicketFooter.split("\n")) {
                document.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL, true);
            }
            document.addLine("");
        }

        document.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        return document;
    }

    /**
     * Only builds the document; the caller must pass the result to print for anything to reach the
     * printer.
     */
    public static PrintDocument printRaffles(Activity activity, ArrayList<RaffleInfo> raffles) {
        PrintDocument document = getDocumentWithHeader();
        document.addLine(activity.getString(R.string.seninha) + " - " + activity.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raffle : raffles) {
            document.addLine(raffle.getFormatted());
        }
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return document;
    }

    public static PrintDocument printPrizes(FragmentActivity activity, ArrayList<PrizeInfo> prizes) {
        PrintDocument document = getDocumentWithHeader();
        document.addLine(activity.getString(R.string.seninha) + " - " + activity.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (PrizeInfo prize : prizes) {
            // Each PrizeInfo gives one line pairing Quantity with its prize in currency format.
            document.addLine(prize.Quantity + " dezenas - " + Globals.floatToCurrencyString(prize.Prize));
        }
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return document;
    }

    private static String getSeparator() {
        // The separator width follows PrinterDriver.Columns, so it matches whatever column count
        // the active driver sets.
        return Globals.rightPadding("", "-", PrinterDriver.Columns);
    }

    private static PrintDocument getDocumentWithHeader() {
        // Logs at error level on every document built, together with the device manufacturer and
        // model.
        android.util.Log.e("PrinterAgent", "Seninha getDocumentWithHeader called. Manufacturer: " + android.os.Build.MANUFACTURER + ", Model: " + android.os.Build.MODEL);
        PrintDocument document = new PrintDocument();
        // The logo is added only when the driver supports bitmaps and a logo is loaded; otherwise
        // the document starts with text.
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            android.util.Log.e("PrinterAgent", "Adding logo to document");
            document.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        } else {
            android.util.Log.e("PrinterAgent", "Logo NOT added. BitmapSupport: " + PrinterDriver.BitmapSupport + ", Logo null: " + (Globals.logo == null));
        }
        if (Globals.userInfo.IsTestUser)
            addTestUserWarning(document);
        return document;
    }

    private static Bitmap resizeBitmap(Bitmap logo, int PixelsWidth) {
        // One scale factor is used for both axes, which keeps the aspect ratio. A 192×96 logo with
        // PixelsWidth 384 gives scale 2.0 and becomes 384×192.
        float scale = (float) PixelsWidth / (float) logo.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The last argument turns on filtering, so the scaled image is smoothed rather than using
        // nearest-pixel sampling.
        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
    }

    private static String getQrCodeData(Context context, Betslip betslip) {
        // Six fields are joined by '|' in a fixed order: server base, package name, version code,
        // agent name, code, id. Locale.US keeps the two integer fields in ASCII digits whatever
        // the device locale.
        return String.format(Locale.US, "%s|%s|%d|%s|%s|%d",
                NetServices.SERVER_BASE,
                context.getPackageName(),
                Globals.VERSION_CODE,
                betslip.AgentName,
                betslip.Code,
                betslip.Id);

    }

    /**
     * The drivers are built only for the side effects of their constructors; the instances are
     * discarded.
     */
    public static void init(Context context) {
        try {
            // Errors, including a failed static initializer, are swallowed, so a device without
            // this printer still goes on to try Telpo.
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {
        }

        try {
            new Telpo(context);
        } catch (Exception ignored) {
        }

        // Checked after both constructors have run, so a driver set up by either one makes
        // PrinterAvailable true.
        if (getDriver(context) != null)
            PrinterAvailable = true;
    }
}
