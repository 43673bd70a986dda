/*
 * Builds receipt documents for tickets, raffles, prizes and a printer test, and sends them to the
 * driver that the jb_clube PrinterAgent resolves. The builder methods only return a PrintDocument,
 * each starting from getDocumentWithHeader with an optional logo and the training banner. print is
 * the step that delivers a document. Unless the _4G_GC068 device is present, it first makes sure
 * Bluetooth is on, retrying itself every five seconds behind one shared progress dialog. It then
 * stamps the driver tag and app version on the document and hands it off. init constructs the
 * known driver classes and sets PrinterAvailable when a driver is found.
 */
package com.lanvitix.lotinha.printer_agent;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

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
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.RaffleInfo;
import com.lanvitix.lotinha.classes.TicketPart;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {
    /**
     * Static, so repeat calls and timed retries share one dialog. It is cleared once Bluetooth is
     * on or enabling fails.
     */
    private static android.app.ProgressDialog btDialog;

    /**
     * Only init sets this, and only to true; nothing here resets it.
     */
    public static boolean PrinterAvailable;

    public static void print(final Context context, PrintDocument doc) {

        if (!_4G_GC068.Present) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }

            if (!bt.isEnabled()) {
                // A new dialog is created only when none is showing, so retries do not stack
                // dialogs.
                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new android.app.ProgressDialog(context);
                    btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                    btDialog.show();
                }

                boolean enabling = false;
                try {
                    // enable() can throw SecurityException without Bluetooth permission, or be
                    // refused; then the dialog is closed and a message shown without retrying.
                    // Otherwise retries repeat while Bluetooth stays off.
                    enabling = bt.enable();
                } catch (SecurityException e) {
                    android.util.Log.e("PrinterAgent", "Bluetooth permission missing", e);
                }
                if (!enabling) {
                    btDialog.dismiss();
                    btDialog = null;
                    Globals.showMessage(context, "Não foi possível ligar o Bluetooth!");
                    return;
                }

                // Re-runs the whole check on the main thread after 5000 ms. The return below means
                // the version line is appended only on the pass that actually prints.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> print(context, doc),
                        5000
                );

                return;
            }
        }

        // Reached once Bluetooth is on or not needed, so any waiting dialog from earlier retries
        // is closed here.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // The document is changed in place, so each print call on the same document appends
        // another tag line.
        doc.addLine(
                driver.getTag() + " " + Globals.VERSION_NAME,
                PrintDocumentLine.TEXT_ALIGN.RIGHT,
                PrintDocumentLine.TEXT_SIZE.SMALL
        );

        driver.printDocument(context, doc);
    }

    /**
     * Used both by the header and after the ticket parts, so a test user's ticket shows this
     * banner twice.
     */
    private static void addTestUserWarning(PrintDocument doc) {
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    private static PrinterDriver getDriver(Context context) {
        // Delegate to the library's PrinterAgent.getDriver()
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    /**
     * Only builds the ticket; the caller still has to pass the result to print.
     */
    public static PrintDocument printTicket(Context context, Betslip bet) {

        PrintDocument doc = getDocumentWithHeader();

        doc.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

        doc.addLine(getSeparator());

        doc.addLine(
                context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(bet.mDate)),
                PrintDocumentLine.TEXT_ALIGN.CENTER,
                PrintDocumentLine.TEXT_SIZE.SMALL
        );
        doc.addLine("Bilhete Id:" + bet.Id, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

        doc.addLine(context.getString(R.string.agente_) + bet.AgentName, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

        // A PrintVia above 1 marks the copy as a reprint.
        if (bet.PrintVia > 1) {
            doc.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        }

        for (TicketPart part : bet.Hunches) {

            doc.addLine("");

            doc.addLine(
                    part.TenCount + " dezenas - " + Globals.floatToCurrencyString(part.PrizeValue),
                    PrintDocumentLine.TEXT_ALIGN.CENTER,
                    PrintDocumentLine.TEXT_SIZE.LARGE,
                    true
            );

            doc.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);

            ArrayList<Integer> hunches = new ArrayList<>();
            // Hunch is a dash-separated list; entries that are not integers after trimming are
            // skipped silently.
            String[] ha = part.Hunch.split("-");
            for (String s : ha) {
                try {
                    hunches.add(Integer.parseInt(s.trim()));
                } catch (Exception ignored) {
                }
            }

            StringBuilder line = new StringBuilder();
            line.append('|');
            // Lays out numbers 1 to 25 as a five-by-five grid. Each cell is three characters wide:
            // the two-digit number plus a space, or three spaces when the number is not picked.
            // Picked numbers outside 1 to 25 never appear.
            for (int h = 1; h <= 25; h++) {
                if (hunches.contains(h))
                    line.append(String.format(Locale.US, "%02d ", h));
                else line.append("   ");

                // At each fifth number the trailing space is replaced by '|', giving 16-character
                // rows. For example, picking only 1 gives "|01" followed by twelve spaces and "|".
                if (h % 5 == 0) {
                    doc.addLine(line.substring(0, line.length() - 1) + '|', PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
                    line = new StringBuilder();
                    line.append('|');
                }
            }

            doc.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);

            doc.addLine(context.getString(R.string.valor_por_aposta) + ": " + Globals.floatToCurrencyString(part.Amount, false),
                    PrintDocumentLine.TEXT_ALIGN.CENTER,
                    PrintDocumentLine.TEXT_SIZE.LARGE,
                    true
            );
        }

        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(doc);
        }

        doc.addLine("");

        doc.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (RaffleInfo raf : bet.Raffles) {
            doc.addLine(raf.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        }

        doc.addLine("");

        // The total printed covers every raffle, as each bet applies to every raffle.
        doc.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(bet.getTotalValue(), false), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

        doc.addLine("");

        // The QR code carries the same fields as getQrCodeData, followed by the bet code in
        // readable form.
        doc.addLine(new QRCodeData(getQrCodeData(context, bet)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine(String.format(context.getString(R.string.code_) + " %s", bet.Code), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

        doc.addLine("");

        String[] footLines;

        // Each line of the region footer is printed separately, centred and small, followed by a
        // blank line; no footer is printed when the field is null.
        if (Globals.userInfo.Region.LotinhoTicketFooter != null) {

            footLines = Globals.userInfo.Region.LotinhoTicketFooter.split("\n");

            for (String line : footLines) {
                doc.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL, true);
            }

            doc.addLine("");
        }

        doc.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

        return doc;
    }

    /**
     * Builds a list of formatted raffles between dashed rules; it does not print.
     */
    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> raffles) {
        PrintDocument doc = getDocumentWithHeader();

        doc.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (RaffleInfo raffle : raffles) {
            doc.addLine(raffle.getFormatted());
        }

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return doc;
    }

    /**
     * Builds one "N dezenas - prize" line per entry; it does not print.
     */
    public static PrintDocument printPrizes(FragmentActivity context, ArrayList<PrizeInfo> prizes) {
        PrintDocument doc = getDocumentWithHeader();

        doc.addLine(context.getString(R.string.lotinha) + " - " + context.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (PrizeInfo prize : prizes) {
            doc.addLine(prize.Quantity + " dezenas - " + Globals.floatToCurrencyString(prize.Prize));
        }

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return doc;
    }

    public static void printTest(Activity context) {

        // Checked here only to fail early; print looks the driver up again after its Bluetooth
        // check.
        PrinterDriver driver = getDriver(context);

        driver = getDriver(context);

        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument doc = getDocumentWithHeader();

        doc.addLine(context.getResources().getString(R.string.app_name), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine(getSeparator());
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.LEFT);
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.RIGHT);
        doc.addLine(getSeparator());
        doc.addLine("");

        print(context, doc);
    }

    private static String getSeparator() {
        // A row of dashes sized to PrinterDriver.Columns, built by Globals.rightPadding, so it
        // matches the driver's line width.
        return Globals.rightPadding("", "-", PrinterDriver.Columns);
    }

    private static String getQrCodeData(Context context, Betslip bet) {
        // Six pipe-separated fields: server base, package name, version code, agent name, bet
        // code, bet id.
        return String.format(
                Locale.US,
                "%s|%s|%d|%s|%s|%d",
                NetServices.SERVER_BASE,
                context.getPackageName(),
                Globals.VERSION_CODE,
                bet.AgentName,
                bet.Code,
                bet.Id
        );
    }

    private static PrintDocument getDocumentWithHeader() {
        android.util.Log.e("PrinterAgent", "Lotinha getDocumentWithHeader called. Manufacturer: " + android.os.Build.MANUFACTURER + ", Model: " + android.os.Build.MODEL);
        PrintDocument doc = new PrintDocument();

        // The logo is added only when the driver reports bitmap support and a logo is loaded;
        // otherwise the document starts with text.
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            android.util.Log.e("PrinterAgent", "Adding logo to document");
            doc.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        } else {
            android.util.Log.e("PrinterAgent", "Logo NOT added. BitmapSupport: " + PrinterDriver.BitmapSupport + ", Logo null: " + (Globals.logo == null));
        }

        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(doc);
        }

        return doc;
    }

    private static Bitmap resizeBitmap(Bitmap src, int width) {
        // One factor is used for both axes, so the aspect ratio is kept. A 288-pixel-wide logo
        // printed at 576 pixels gets factor 2 and twice its height.
        float factor = ((float) width) / src.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static void installPrinter(Context context, String mode, String connectionString) {
        // Saves the lower-cased type and the connection string under the "printer" preferences;
        // apply writes them asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("printer", Context.MODE_PRIVATE).edit();

        editor.putString("type", mode.toLowerCase());
        editor.putString("connectionString", connectionString);

        editor.apply();
    }

    public static void init(Context context) {
        // Ensure printer system is initialized

        try {
            // Each driver class is constructed in its own try, so a failure in one, including a
            // static initializer error for IPosPrinter, does not stop the other.
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {

        }

        try {
            new Telpo(context);
        } catch (Exception ignored) {

        }

        // PrinterAvailable depends on whether the shared driver lookup returns a driver after
        // these constructions.
        if (PrinterAgent.getDriver(context) != null) {
            PrinterAvailable = true;
        }
    }
}
