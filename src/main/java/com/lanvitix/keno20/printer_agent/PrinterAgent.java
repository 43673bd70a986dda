/*
 * Builds the keno print documents (bet ticket, draw list, prize table and a printer test page) and
 * hands them to a printer driver looked up through the jb_clube PrinterAgent. Every builder starts
 * from getDocumentWithHeader, which adds a scaled logo when the driver supports bitmaps and a
 * training banner for test users. printTicket, printRaffles and printPrizes only return the
 * document; print and printTest do the sending. print makes sure Bluetooth is on unless a
 * _4G_GC068 device is present, and shares the static btDialog across its delayed retries. init
 * probes the IPosPrinter and Telpo drivers, and installPrinter stores the chosen device in the
 * "printer" shared preferences.
 */
package com.lanvitix.keno20.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine.TEXT_ALIGN;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine.TEXT_SIZE;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.PrizeInfo;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Locale;

import static com.lanvitix.jb_clube.Globals.floatToCurrencyString;
import static com.lanvitix.jb_clube.Globals.rightPadding;
import static com.lanvitix.jb_clube.Globals.showMessage;
import static com.lanvitix.jb_clube.Globals.userInfo;

public class PrinterAgent {

    /**
     * Set to true by init only when a driver is found; nothing in this class ever sets it back to
     * false.
     */
    public static boolean PrinterAvailable = false;

    /**
     * Sends a document to the installed printer. Without a _4G_GC068 device, Bluetooth must be
     * enabled first. When it is off, this turns it on and calls itself again on the main looper
     * after 5000 ms. That repeats until Bluetooth reports enabled; when enabling throws or is
     * refused, the dialog closes and a message is shown instead.
     */
    public static void print(Context context, PrintDocument pd) {

        if(!_4G_GC068.Present){

            // Check if Bluetooth is present and enabled
            final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            if (BA == null) {
                showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }

            if (!BA.isEnabled()) {

                // Each delayed retry re-enters this branch while Bluetooth is still off, so a new
                // dialog is created only when none is showing; retries do not stack dialogs.
                if(btDialog == null || !btDialog.isShowing()){
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                    btDialog.show();
                }

                boolean enabling = false;
                try {
                    // When enabling throws or is refused, the dialog is closed and no retry is scheduled.
                    enabling = BA.enable();
                } catch (SecurityException e) {
                    android.util.Log.e("PrinterAgent", "Bluetooth permission missing", e);
                }
                if (!enabling) {
                    btDialog.dismiss();
                    btDialog = null;
                    showMessage(context, "Não foi possível ligar o Bluetooth!");
                    return;
                }
                // The retry reuses the same context and document, so the whole check runs again
                // from the top after the delay.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    print(context, pd);
                }, 5000);
                return;
            }
        }

        // Reached directly on _4G_GC068 devices, or once a retry finds Bluetooth enabled; this
        // closes the dialog left open by the retry chain.
        if(btDialog != null)
        {
            btDialog.dismiss();
            btDialog = null;
        }

        PrinterDriver da = getDriver(context);

        if (da == null) {
            showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // The tag line is appended to the caller's document, so each call on the same
        // PrintDocument adds one more tag line.
        pd.addLine(da.getTag() + " " + Globals.VERSION_NAME, TEXT_ALIGN.RIGHT, TEXT_SIZE.SMALL);

        da.printDocument(context, pd);
    }

    /**
     * Shared by print and its delayed retries; it is null whenever no Bluetooth wait is pending.
     */
    private static ProgressDialog btDialog = null;

    /**
     * Called both from the header and after the number grid in printTicket, so a test user's
     * ticket carries this four-line banner twice.
     */
    private static void addTestUserWarning(PrintDocument pd) {
        pd.addLine("*********************", TEXT_ALIGN.CENTER);
        pd.addLine("***** SEM VALOR *****", TEXT_ALIGN.CENTER);
        pd.addLine("*** EM TREINAMENTO **", TEXT_ALIGN.CENTER);
        pd.addLine("*********************", TEXT_ALIGN.CENTER);
    }

    /**
     * Returns null when no printer is installed; every caller checks for that before printing.
     */
    private static PrinterDriver getDriver(Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    /**
     * Lays out a ticket for one betslip and returns it without printing. The bet time is stored in
     * UTC and converted to local time for display.
     */
    public static PrintDocument printTicket(Context context, Betslip b) {
        PrintDocument pd = PrinterAgent.getDocumentWithHeader(context);

        pd.addLine(userInfo.Region.TicketHeader, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        pd.addLine(getSeparator());

        pd.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss",
                Globals.utcToLocal(b.mDate)),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("Bilhete Id:" + b.Id, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);
        pd.addLine(context.getString(R.string.agente_) + b.AgentName, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        // The reprint notice appears from the second copy on. For example, PrintVia 2 adds it,
        // while PrintVia 1 does not.
        if (b.PrintVia > 1)
            pd.addLine(context.getString(R.string.reimpress_o), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);

        pd.addLine("");
        pd.addLine(b.Quantity + " dezenas", TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);


        ArrayList<Integer> selectedNumbers = new ArrayList<>();
        // Pieces that fail to parse are skipped silently, for example the empty piece in "05--12",
        // so a malformed bet string still prints the valid numbers.
        String[] numbers = b.BetString.split("-");
        for (String number :
                numbers) {
            try {
                selectedNumbers.add(Integer.parseInt(number.trim()));
            } catch (Exception ex) {
            }
        }

        // Draws the 80-number board as 8 rows of 10 three-character cells. A selected number shows
        // as "%02d " and an unselected one as three spaces. At every tenth number the trailing
        // space is cut and the row is closed with '|'. With only 3 and 10 chosen, the first row is
        // "|" + six spaces + "03" + 19 spaces + "10|", 31 characters in all.
        StringBuilder line = new StringBuilder("|");

        for (int i = 0; i < 80; i++) {
            int curNumber = i + 1;

            // Numbers outside 1..80 are never drawn, and a number that appears twice in the bet
            // still fills only one cell.
            if (selectedNumbers.contains(curNumber))
                line.append(String.format(Locale.US, "%02d ", curNumber));
            else
                line.append("   ");

            if (curNumber % 10 == 0) {
                pd.addLine(line.substring(0, line.length()-1) + "|", TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
                line = new StringBuilder("|");
            }
        }

        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER);

        if(userInfo.IsTestUser)
            addTestUserWarning(pd);

        pd.addLine("");

        ArrayList<PrizeInfo> prizes = DataSource.getPrizesByQuantity(b.Quantity);

        // The labels 0 to 10 are printed against list positions 0 to 10, not against each entry's
        // Hits field, so the order from getPrizesByQuantity decides which amount sits by which
        // label. With fewer than 11 entries, the table is left out.
        if (prizes.size() >= 11) {
            pd.addLine(" 0: " + floatToCurrencyString(prizes.get(0).Prize) + "        6: " + floatToCurrencyString(prizes.get(6).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            pd.addLine(" 1: " + floatToCurrencyString(prizes.get(1).Prize) + "        7: " + floatToCurrencyString(prizes.get(7).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            pd.addLine(" 2: " + floatToCurrencyString(prizes.get(2).Prize) + "        8: " + floatToCurrencyString(prizes.get(8).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            pd.addLine(" 3: " + floatToCurrencyString(prizes.get(3).Prize) + "        9: " + floatToCurrencyString(prizes.get(9).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            pd.addLine(" 4: " + floatToCurrencyString(prizes.get(4).Prize)
                    + "       10: " + floatToCurrencyString(prizes.get(10).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
            pd.addLine(" 5: " + floatToCurrencyString(prizes.get(5).Prize), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        }

        pd.addLine("");

        pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", TEXT_ALIGN.CENTER);
        for (RaffleInfo r :
                b.Raffles) {
            pd.addLine(r.getFormatted(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        }

        pd.addLine("");

        // The per-bet value is taken from the first hunch, so Hunches must hold at least one
        // entry.
        pd.addLine(context.getString(R.string.valor_por_aposta) + ": " +
                        floatToCurrencyString(b.Hunches.get(0).Amount, false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        // The total is Amount times the number of draws. For example, 2.00 across 5 draws prints
        // 10.00.
        pd.addLine(context.getString(R.string.valor_total) + "     : " +
                        floatToCurrencyString(b.Amount * b.Raffles.size(), false),
                TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);

        pd.addLine("");

        pd.addLine(new QRCodeData(getQrCodeData(context, b)), TEXT_ALIGN.CENTER);

        pd.addLine(String.format(context.getString(R.string.code_) + " %s", b.Code), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);
        pd.addLine("");

        // A null footer skips this block entirely. Otherwise each newline-separated piece becomes
        // its own centered small line, followed by one blank line.
        if (userInfo.Region.TicketFooter != null) {
            String[] lines = userInfo.Region.TicketFooter.split("\n");
            for (String line2 :
                    lines) {
                pd.addLine(line2, TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL, true);
            }
            pd.addLine("");
        }

        pd.addLine(getSeparator(), TEXT_ALIGN.CENTER, TEXT_SIZE.SMALL);

        return pd;
    }

    /**
     * Returns the document without printing it. It uses fixed 20-dash rules instead of
     * getSeparator, so their width does not follow PrinterDriver.Columns.
     */
    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> raffles) {
        PrintDocument pd = PrinterAgent.getDocumentWithHeader(context);

        pd.addLine(userInfo.Region.TicketHeader, TEXT_ALIGN.CENTER, TEXT_SIZE.LARGE, true);

        pd.addLine("--------------------", TEXT_ALIGN.CENTER);

        for (RaffleInfo r :
                raffles) {
            pd.addLine(r.getFormatted());
        }

        pd.addLine("--------------------", TEXT_ALIGN.CENTER);

        return pd;
    }

    /**
     * Walks quantities 1 to 10 and hit counts 0 to 10, which is 110 lookups, each of them a fresh
     * DataSource query. Pairs with no entry or a prize of zero or less are skipped. Ten hits get
     * their own label so the colon lines up with the single-digit rows.
     */
    public static PrintDocument printPrizes(FragmentActivity context, ArrayList<PrizeInfo> prizes) {
        PrintDocument pd = PrinterAgent.getDocumentWithHeader(context);

        pd.addLine(context.getString(R.string.keno) + " - " + context.getString(R.string.premios), TEXT_ALIGN.CENTER);

        pd.addLine("--------------------", TEXT_ALIGN.CENTER);

        for (int quantity = 1; quantity <= 10; quantity++) {
            pd.addLine(quantity + (quantity == 1 ? " dezena" : " dezenas"));
            for (int i = 0; i <= 10; i++) {
                PrizeInfo pi = getByQuantityHits(quantity, i);
                if (pi != null && pi.Prize > 0) {
                    if (i < 10)
                        pd.addLine("  " + i + (i == 1 ? " acerto :  " : " acertos:  ") + floatToCurrencyString(pi.Prize));
                    else
                        pd.addLine(" 10 acertos: " + floatToCurrencyString(pi.Prize));
                }
            }
        }

        pd.addLine("--------------------", TEXT_ALIGN.CENTER);

        return pd;
    }

    /**
     * Linear scan that returns the first entry whose Hits matches, or null when there is none.
     */
    private static PrizeInfo getByQuantityHits(int quantity, int hits) {
        ArrayList<PrizeInfo> prizes = DataSource.getPrizesByQuantity(quantity);
        for (int i = 0; i < prizes.size(); i++) {
            if (prizes.get(i).Hits == hits)
                return prizes.get(i);
        }
        return null;
    }

    /**
     * The driver is checked here so the "no printer" message appears before any document is built;
     * print checks it again.
     */
    public static void printTest(Activity context) {
        PrinterDriver da = getDriver(context);

        da = getDriver(context);
        if (da == null) {
            showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pd = getDocumentWithHeader(context);

        pd.addLine(context.getResources().getString(R.string.app_name), TEXT_ALIGN.CENTER);
        pd.addLine(getSeparator());
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.LEFT);
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.CENTER);
        pd.addLine("TESTE DE IMPRESSORA", TEXT_ALIGN.RIGHT);
        pd.addLine(getSeparator());
        pd.addLine("");

        print(context, pd);
    }

    /**
     * A run of dashes exactly PrinterDriver.Columns long, so it spans the full printer line.
     */
    private static String getSeparator() {
        return rightPadding("", "-", PrinterDriver.Columns);
    }

    /**
     * Six fields joined by '|': server base, package name, version code, agent name, ticket code
     * and ticket id. The two %d slots need integral values; any other type makes String.format
     * throw.
     */
    private static String getQrCodeData(Context context, Betslip b) {
        return String.format("%s|%s|%d|%s|%s|%d",
                NetServices.SERVER_BASE,
                context.getPackageName(),
                Globals.VERSION_CODE,
                b.AgentName,
                b.Code,
                b.Id);
    }

    /**
     * The logo is scaled to PrinterDriver.PixelsWidth before it is added, and the training banner
     * follows it for test users.
     */
    private static PrintDocument getDocumentWithHeader(Context context) {
        android.util.Log.e("PrinterAgent", "Keno20 getDocumentWithHeader called. Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL);
        PrintDocument pd = new PrintDocument();

        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            android.util.Log.e("PrinterAgent", "Adding logo to document");
            Bitmap resized = resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth);
            pd.addLine(resized, TEXT_ALIGN.CENTER);
        } else {
            android.util.Log.e("PrinterAgent", "Logo NOT added. BitmapSupport: " + PrinterDriver.BitmapSupport + ", Logo null: " + (Globals.logo == null));
        }

        if(userInfo.IsTestUser)
            addTestUserWarning(pd);

        return pd;
    }

    /**
     * A single factor on both axes keeps the aspect ratio. For example, a 576×300 logo scaled to
     * 384 wide uses a factor of about 0.667 and comes out about 200 high. A narrower source is
     * enlarged the same way.
     */
    private static Bitmap resizeBitmap(Bitmap source, int newWidth) {
        float scale = (float) newWidth / source.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The type is stored in lower case, and apply() writes asynchronously, so the file may not be
     * saved yet when this returns.
     */
    public static void installPrinter(Context context, String deviceType, String connectionString) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("printer", android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("type", deviceType.toLowerCase());
        editor.putString("connectionString", connectionString);
        editor.apply();
    }

    /**
     * Each driver constructor is guarded separately, so a failure in one does not stop the other;
     * IPosPrinter also catches ExceptionInInitializerError from static setup. The new objects are
     * not kept, so only side effects of their constructors remain before the driver lookup.
     */
    public static void init(Context context) {
        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {
        }

        try {
            new Telpo(context);
        } catch (Exception ignored) {
        }

        if (getDriver(context) != null)
            PrinterAvailable = true;
    }
}
