/*
 * Robolectric tests of PrinterAgent. They check how it lays out a JB ticket and which driver it
 * uses with no saved printer. They also check that a printer chosen in ScanActivity, or installed
 * by name, becomes the driver. setUp grants the Bluetooth permissions and gives the user a region
 * whose header and footer appear on the ticket.
 */
package com.lanvitix.jb_clube.printer_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.BetRules;
import com.lanvitix.jb_clube.classes.BetString;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.RegionInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterAgentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Region = new RegionInfo();
        Globals.userInfo.Region.TicketHeader = "BANCA TESTE";
        // The footer has a line break, and the first test expects its two parts as separate lines
        // in this order.
        Globals.userInfo.Region.TicketFooter = "Boa sorte\nConfira seu bilhete";
    }

    /**
     * Flattens the document for assertions: text lines as they are, QR lines as "QR:" plus their
     * content, and any other content as "?".
     */
    private static List<String> texts(PrintDocument pd) {
        List<String> out = new ArrayList<>();
        for (PrintDocumentLine l : pd.Lines)
            out.add(l.Content instanceof String ? (String) l.Content
                    : l.Content instanceof QRCodeData ? "QR:" + ((QRCodeData) l.Content).Content : "?");
        return out;
    }

    /** A JB ticket: header, id, agent, the bet, the draws, the total, QR code and footer, in that order. */
    @Test
    public void jbTicketDocumentFromBetslip() {
        BetRules rules = new BetRules();
        rules.GroupSize = 3;
        BetInfo centena = new BetInfo();
        centena.Name = "Centena";
        centena.Prefix = "C";
        centena.Prize = 600;
        centena.Rules = rules;
        TicketPartInfo part = new TicketPartInfo();
        part.BetType = centena;
        part.Prizes = "1";
        part.Value = 2;
        part.IsPerBet = true;
        part.Bets = new ArrayList<>();
        BetString bet = new BetString();
        bet.setRules(rules);
        bet.setString("821");
        bet.close();
        part.Bets.add(bet);

        Betslip b = new Betslip();
        b.Id = 42;
        b.AgentName = "agente1";
        b.Code = "ABC123";
        b.mDate = Calendar.getInstance();
        // With PrintVia 2, the document is expected to carry the reprint line right after the
        // agent line.
        b.PrintVia = 2;
        b.Parts.add(part);
        RaffleInfo r1 = new RaffleInfo();
        r1.Name = "PTM";
        RaffleInfo r2 = new RaffleInfo();
        r2.Name = "PT";
        b.Raffles.add(r1);
        b.Raffles.add(r2);

        List<String> lines = texts(PrinterAgent.printTicket(app, b));

        assertEquals("BANCA TESTE", lines.get(0));
        int id = lines.indexOf("Bilhete Id:42");
        // The id line comes after index 0 because the header is the first line.
        assertTrue(id > 0);
        assertEquals(app.getString(R.string.agente_) + "agente1", lines.get(id + 1));
        assertEquals(app.getString(R.string.reimpress_o), lines.get(id + 2));
        int betLine = lines.indexOf("C - Centena");
        assertTrue(betLine > id);
        assertEquals("821", lines.get(betLine + 1));
        assertTrue(lines.indexOf("PTM") > betLine && lines.indexOf("PT") > lines.indexOf("PTM"));
        // two draws at 2,00 each
        assertTrue(lines.contains(app.getString(R.string.valor_total) + ": " + Globals.floatToCurrencyString(4, false)));
        String qr = lines.stream().filter(s -> s.startsWith("QR:")).findFirst().orElse("");
        // The QR text ends with agent, code and id, the same order the cancel-by-QR flow sends.
        assertTrue(qr.endsWith("|agente1|ABC123|42"));
        assertTrue(lines.indexOf(String.format(app.getString(R.string.code_) + " %s", "ABC123")) > lines.indexOf(qr));
        assertTrue(lines.indexOf("Confira seu bilhete") > lines.indexOf("Boa sorte"));
    }

    /** With nothing saved and no vendor printer, the agent falls back to NullPrinter and a print still reaches it. */
    @Test
    public void noSavedPrinterFallsBackToNullPrinter() {
        PrinterAgent.init(app);
        // After init the agent reports a printer available even though nothing has been saved.
        assertTrue(PrinterAgent.PrinterAvailable);
        assertTrue(PrinterAgent.getDriver(app) instanceof NullPrinter);

        PrintDocument doc = PrinterAgent.getDocumentWithHeader();
        doc.addLine("x");
        PrinterAgent.print(app, doc);
        // print appends a last line of "None " plus the app version, which shows the document went
        // through the NullPrinter path.
        assertEquals("None " + Globals.VERSION_NAME, doc.Lines.get(doc.Lines.size() - 1).Content);
    }

    /** The type and Bluetooth printer chosen in ScanActivity decide the driver. */
    @Test
    public void printerChosenInScanActivityIsTheDriver() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.printer_type)).setSelection(3); // dpp250
        ListView list = activity.findViewById(R.id.devices);
        // A tap on the first row, the only bonded device, saves its connection string under the
        // "printer" preferences.
        list.performItemClick(null, 0, 0);

        assertEquals("bth://00:11:22:33:44:55",
                app.getSharedPreferences("printer", 0).getString("connectionString", ""));
        assertTrue(PrinterAgent.getDriver(app) instanceof DPP250);

        PrinterAgent.installPrinter(app, "Generic", "bth://00:11:22:33:44:55");
        // installPrinter with "Generic" replaces the driver chosen in the activity for the same
        // address.
        assertTrue(PrinterAgent.getDriver(app) instanceof GenericDriver);
    }
}
