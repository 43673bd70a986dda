/*
 * End-to-end Robolectric tests that drive the app from its main menu. They cover a JB sale with a
 * vale and an instant draw, the sale limits, repeating a ticket of each game, cancelling by typed
 * code and by scanned QR, reprinting the last ticket, and the online tickets list with paging and
 * a status filter. The helpers find views by their exact text, newest window first, tap list rows
 * and close messages. They also call the server's statements directly as the logged-in user, to
 * set up tickets before a test or to check what was stored after the UI acted. Launching, logging
 * in, waiting and the print counters come from GameTest.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The JB sale and the ticket jobs (repeat, cancel, reprint, online tickets), run from MainActivity's menu. */
public class TicketJobsTest extends GameTest {

    /** Each test is a fresh start of the app and leaves none behind: no betslip of any game is kept. */
    @org.junit.Before
    @org.junit.After
    public void noBetslips() throws Exception {
        // For each game's package, the static Betslip.current field is cleared by reflection, so a
        // betslip built in one test cannot turn up in the next. A game missing from this list
        // keeps its betslip across tests.
        for (String game : new String[]{"jb_clube", "seninha", "quininha", "keno20", "lotinha", "quinabr", "ff", "super4"}) {
            // getDeclaredField with setAccessible reaches the field whatever its access modifier.
            // The null receiver in f.set works because the field is static.
            java.lang.reflect.Field f = Class.forName("com.lanvitix." + game + ".classes.Betslip").getDeclaredField("current");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The shown text view whose text is exactly s, newest window first (waits for it). */
    static View exact(String s) {
        // This is a one-element array because a lambda can only capture effectively final locals,
        // yet it has to hand back the match.
        View[] out = {null};
        waitFor(() -> {
            List<View> rs = roots();
            // The loop walks the roots from the last one backwards and stops at the first match,
            // so a dialog on top wins over an activity view with the same text.
            for (int i = rs.size() - 1; i >= 0 && out[0] == null; i--)
                out[0] = find(rs.get(i), x -> x instanceof TextView && x.isShown() && String.valueOf(((TextView) x).getText()).equals(s));
            return out[0] != null;
        });
        // If waitFor gives up, this returns null; press turns that into a failure that lists the
        // screen's texts.
        return out[0];
    }

    /**
     * Clicks the view whose text is exactly s, then runs waitIdle, so the click's effects are done
     * before the next step reads the screen.
     */
    static void press(String s) {
        View v = exact(s);
        assertNotNull("no '" + s + "'; screen: " + texts(), v);
        v.performClick();
        waitIdle();
    }

    /**
     * Each character is pressed as its own on-screen key. For example, "200" presses "2", "0" and
     * "0".
     */
    static void keys(String digits) {
        for (char c : digits.toCharArray()) press(String.valueOf(c));
    }

    /** Taps row pos of the list in the newest window (once a list that takes taps shows there). */
    static void pickRow(int pos) {
        ListView[] found = {null};
        // The wait also needs an item click listener, because a list that is shown before its
        // listener is set would ignore performItemClick.
        assertTrue("no list; screen: " + texts(), waitFor(() -> {
            List<View> rs = roots();
            found[0] = (ListView) find(rs.get(rs.size() - 1), x -> x instanceof ListView && x.isShown());
            return found[0] != null && found[0].getOnItemClickListener() != null;
        }));
        ListView lv = found[0];
        // The row view is built from the adapter, so the listener gets a real view, position and
        // item id, as it would from a user's tap.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        waitIdle();
    }

    /** Asserts that a message containing s shows, and closes it. */
    static void message(String s) {
        // Closing the message with press("OK") means every message checked here must offer an OK
        // button.
        assertTrue("message '" + s + "'; screen: " + texts(), waitFor(() -> text(s) != null));
        press("OK");
    }

    /** One call to the stand-in as the logged-in user (test data); returns the reply's data. */
    static String call(boolean post, String statement, String... kv) {
        // kv is read as key, value pairs. A repeated key keeps its last value, and an odd count
        // throws at the final key.
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        String[] out = {null};
        // The callback stores String.valueOf of the reply data, so a null reply becomes the text
        // "null" and still ends the wait.
        if (post) Globals.netServices.post(statement, p, r -> out[0] = String.valueOf(r.ResponseData));
        else Globals.netServices.get(statement, p, r -> out[0] = String.valueOf(r.ResponseData));
        assertTrue(waitFor(() -> out[0] != null));
        return out[0];
    }

    /**
     * Places a ticket with one part of bet type M for the given digits, amount 1, on raffle "3-".
     * The reply is parsed so that tests can read its id, code and date.
     */
    static JSONObject placeJb(String bets) throws Exception {
        return new JSONObject(call(true, "service/service_jb_beta3.php?f=placeBetslip", "json",
                "{\"raffle_id\":\"3-\",\"amount\":\"1\",\"parts\":[{\"bet_type\":\"M\",\"bets\":\"" + bets
                        + "|\",\"prizes\":\"1\",\"is_per_bet\":1,\"amount\":1,\"amount2\":0,\"amount3\":0}]}"));
    }

    /**
     * Places a ticket with one DFF part worth 3 over prizes 1 to 5. The reply is not used.
     */
    static void placeFf() {
        call(true, "service/service_ff_beta3.php?f=placeBetslip", "json", "{\"raffle_id\":\"11-\",\"amount\":\"3\",\"parts\":"
                + "[{\"bet_type\":\"DFF\",\"bets\":\"0307|\",\"prizes\":\"1e2e3e4e5\",\"is_per_bet\":1,\"amount\":3,\"amount2\":0,\"amount3\":0}]}");
    }

    /**
     * Returns false if the fragment in content_container never gets the tag before waitFor gives
     * up, so callers wrap the result in assertTrue.
     */
    boolean shows(String fragmentTag) {
        return waitFor(() -> {
            androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
            return f != null && fragmentTag.equals(f.getTag());
        });
    }

    @Test
    public void jbSaleWithValeAndInstantDrawIsPlacedPreviewedAndPrinted() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        click(R.id.funcJogo);
        press("Apostas");
        press("M");
        // Confirming before any digits are typed shows the "DIGITE O JOGO!" prompt.
        click(R.id.imageView);
        assertNotNull(text("DIGITE O JOGO!"));
        keys("1234");
        click(R.id.imageView);
        // Amounts are typed in cents: "200" becomes R$2,00.
        keys("200");
        click(R.id.imageView);
        click(R.id.textView18);
        // Confirming before a prize is chosen gives the toast; once "1º prêmio" is picked, the
        // same button goes on.
        click(R.id.button11);
        assertEquals("Mínimo de 1 sorteios!", ShadowToast.getTextOfLatestToast());
        press("1º prêmio");
        click(R.id.button11);
        click(R.id.imageView);
        assertTrue(shows("betslip_jb"));

        // The vale adds a second part of type C at 1,00, which is where the later R$3,00 total
        // comes from: 2,00 plus 1,00.
        click(R.id.btVale);
        press("C");
        keys("100");
        click(R.id.imageView);
        click(R.id.textView18);
        press("1º ao 5º");
        click(R.id.button11);
        click(R.id.imageView);
        assertTrue(shows("betslip_jb"));
        assertNotNull(text("R$3,00"));

        // button10 opens the draw list. Row 0 and the instant draw are chosen together before
        // button26 and "Sim" send the ticket.
        click(R.id.button10);
        pickRow(0);
        text("Instantânea").performClick();
        click(R.id.button26);
        press("Sim");
        assertNotNull("preview: " + texts(), text(activity.getString(R.string.jb_instant)));
        assertNotNull(text("Vale C - Vale Centena"));
        // Only the digits are kept from each label, giving the id and code needed to read the
        // ticket back from the server.
        String id = text("Bilhete Id:").getText().toString().replaceAll("\\D", "");
        String code = text("Código:").getText().toString().replaceAll("\\D", "");
        // The print count is read before and after pressing Imprimir, so the test proves that this
        // press printed.
        int printed = prints();
        press("Imprimir");
        assertTrue(prints() > printed);
        // Closing the preview leaves an empty betslip, shown as R$0,00.
        click(R.id.button23);
        assertNotNull(text("R$0,00"));
        // The stored ticket is read back by id and code, and its parts must contain the bet typed
        // on screen.
        JSONObject stored = new JSONObject(call(false, "service/service_jb_beta3.php?f=getBetslip", "ticket_id", id, "code", code));
        assertTrue(stored.toString(), stored.getString("parts").contains("1234"));
    }

    @Test
    public void saleRulesMaxBetFreeBetRefusedPlaceAndSurpresinha() {
        launch();
        loginToMenu("agente", "1234");
        click(R.id.funcJogo);
        ((android.widget.Spinner) view(R.id.spBetTypes)).setSelection(1);
        waitIdle();
        keys("1234");
        click(R.id.imageView);
        // 60000 cents is R$600,00, which is over the R$500,00 limit in the message, so the amount
        // is refused and Limpar clears it.
        keys("60000");
        click(R.id.imageView);
        message("Aposta máxima R$500,00");
        press("Limpar");
        keys("100");
        click(R.id.imageView);
        click(R.id.textView18);
        press("1º prêmio");
        click(R.id.button11);
        press("Voltar"); // from the last confirmation back to the amount
        assertNotNull(text("DIGITE O VALOR"));
        // 49900 cents gives the R$499,00 checked below.
        keys("49900");
        click(R.id.imageView);
        click(R.id.imageView);
        assertTrue(shows("betslip_jb"));
        assertNotNull(text("R$499,00"));

        // 499,00 reaches the free bet threshold: closing asks for the free milhar first
        click(R.id.button10);
        assertTrue(shows("bet_input"));
        keys("5678");
        click(R.id.imageView);
        click(R.id.imageView);
        assertTrue(shows("betslip_jb"));
        // Two rows: the paid part and the free milhar typed after the threshold prompt.
        assertEquals(2, ((ListView) view(R.id.listView)).getAdapter().getCount());

        // three draws cost more than the balance: the stand-in refuses and Fechar works again
        click(R.id.button10);
        pickRow(0);
        pickRow(1);
        pickRow(2);
        click(R.id.button26);
        press("Sim");
        message("Saldo insuficiente");
        // After the refusal the close button must be usable again, so the sale can be retried.
        assertTrue(view(R.id.button10).isEnabled());

        // the instant draw alone (the refused draws were cleared): drawn at once, the ticket comes back judged
        click(R.id.button10);
        assertTrue(waitFor(() -> text("Instantânea") != null));
        text("Instantânea").performClick();
        click(R.id.button26);
        press("Sim");
        assertNotNull("preview: " + texts(), text(activity.getString(R.string.jb_instant)));
        // The instant result is random, so either verdict passes.
        assertTrue(text("GANHO") != null || text("PERDIDO") != null);
        click(R.id.button23);

        press("Apostas");
        press("DG");
        // Surpresinha fills in one bet by itself, so the quantity shows 1 with nothing typed.
        press("Surpresinha");
        assertNotNull(text("Qtde.: 1"));
    }

    /** id and code of the user's newest ticket of a product (first digit of the code). */
    static String[] newest(int product) throws Exception {
        // This asks for one ticket from offset 0 and takes the first item. If the user has no
        // ticket of that product, getJSONObject(0) throws a JSONException and the test fails
        // there.
        JSONObject t = new JSONObject(call(false, "service/service_jb_beta3.php?f=getOnlineTickets", "offset", "0", "quantity", "1",
                "type", "10", "product", String.valueOf(product))).getJSONArray("items").getJSONObject(0);
        return new String[]{t.getString("id"), t.getString("code")};
    }

    void readTicket(int func, String[] ticket) {
        // Opens the job from the menu, types the id and the code into the two fields, and submits
        // with button1.
        click(func);
        setText(R.id.editText1, ticket[0]);
        setText(R.id.editText2, ticket[1]);
        click(R.id.button1);
        waitIdle();
    }

    @Test
    public void repeatTicketOfEachGameRefillsItsBetslip() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        placeJb("2468"); // pending tickets to repeat (a won one's parts come back won)
        placeFf();
        call(true, "service/service_quinabr_beta3.php?f=placeBetslip", "json",
                "{\"raffle_id\":\"81-\",\"hunches\":[{\"hunch\":\"12 - 25 - 39 - 44 - 45\",\"amount\":2}]}");
        call(true, "service/service_super4_beta3.php?f=placeBetslip", "json", "{\"raffle_id\":\"91-\","
                + "\"bola5_betslip\":{\"hunches\":[{\"hunch\":\"07 - 19 - 33 - 52 - 78\",\"amount\":1}]},"
                + "\"bola6_betslip\":{\"hunches\":[{\"hunch\":\"04 - 11 - 23 - 37 - 48 - 59\",\"amount\":1}]},"
                + "\"keno20_betslip\":{\"hunches\":[{\"hunch\":\"05 - 09\",\"amount\":1}]},"
                + "\"lot_betslip\":{\"hunches\":[{\"hunch\":\"01 - 02 - 03 - 04 - 05 - 06 - 07 - 08 - 09 - 10 - 11 - 12 - 13 - 14 - 16\",\"amount\":1}]}}");

        click(R.id.funcRepeat);
        // Submitting with both fields empty gives the "type the ticket number" message; button6
        // then goes back to the menu.
        click(R.id.button1);
        message(activity.getString(R.string.digite_o_n_mero_do_bilhete));
        click(R.id.button6);
        assertTrue(shows("menu"));

        String[] jb = newest(1);
        // A real id with the wrong code "000000" is not found, and the submit button stays enabled
        // for another try.
        readTicket(R.id.funcRepeat, new String[]{jb[0], "000000"});
        message("Bilhete não encontrado");
        assertTrue(view(R.id.button1).isEnabled());
        activity.onBackPressed();

        // The three arrays are read by the same index: products[i] is the ticket's product digit,
        // screens[i] the fragment tag that must show, and shown[i] a text that must appear on it.
        // They must keep the same length.
        int[] products = {1, 2, 3, 4, 6, 8, 9, 0};
        String[] screens = {"betslip_jb", "betslip_sena", "betslip_quina", "betslip_keno", "betslip_lotinha", "betslip_quinabr", "betslip_ff", "super4"};
        String[] shown = {"Possível ganho", "dezenas", "dezenas", "dezenas", "dezenas", "dezenas", "Possível ganho", "Bola 5: "};
        for (int i = 0; i < products.length; i++) {
            readTicket(R.id.funcRepeat, newest(products[i]));
            assertTrue(screens[i] + "; screen: " + texts(), shows(screens[i]));
            assertNotNull(screens[i] + "; screen: " + texts(), text(shown[i]));
            activity.onBackPressed();
            assertTrue(shows("menu"));
        }
        // Product 7 has no repeat screen, so asking to repeat it only gives a message.
        readTicket(R.id.funcRepeat, newest(7));
        message("Repetir não suportado");
    }

    /** Shows a QR code of text to the reader's camera (one preview frame, luminance only). */
    void scan(String text) throws Exception {
        // The reader fragment's scanner field, and then the scanner's camera field, are reached by
        // reflection so a frame can be pushed into the camera's preview callback.
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        java.lang.reflect.Field f = FragmentReadTicket.class.getDeclaredField("scanner");
        f.setAccessible(true);
        Object scanner = f.get(fragment);
        f = scanner.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(scanner);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is drawn as a square that fits the shorter side of the preview. For a 640x480
        // preview, side is 480.
        int side = Math.min(size.width, size.height);
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        // The frame has width*height luminance bytes followed by half as many chroma bytes, which
        // are left at zero. For 640x480 that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x < side && y < side && m.get(x, y) ? 0 : 255);
        // The frame is handed to the camera's preview callback as if the camera had produced it.
        org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
        waitIdle();
    }

    @Test
    public void cancelTicketByTypedCodeAndByQr() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        JSONObject typed = placeJb("4321"), scanned = placeJb("8765");

        // The ticket is sent with an empty code, which brings up the prompt for the check code;
        // the code is then typed and submitted on the same screen.
        readTicket(R.id.funcCancelTicket, new String[]{typed.getString("id"), ""});
        message(activity.getString(R.string.digite_o_c_digo_de_verifica_o));
        setText(R.id.editText2, typed.getString("code"));
        click(R.id.button1);
        message(activity.getString(R.string.bilhete_cancelado));
        assertTrue(shows("menu"));
        // After the cancel, the server reports status -2 for the ticket.
        assertEquals(-2, new JSONObject(call(false, "service/service_jb_beta3.php?f=getBetslip", "ticket_id",
                typed.getString("id"), "code", typed.getString("code"))).getInt("status"));
        // A ticket that is already cancelled is refused, and the submit button stays enabled.
        readTicket(R.id.funcCancelTicket, new String[]{typed.getString("id"), typed.getString("code")});
        message("Bilhete não pode ser cancelado");
        assertTrue(view(R.id.button1).isEnabled());

        // imageButton1 switches from typing to the camera view, which is why editText1 is gone.
        click(R.id.imageButton1);
        assertTrue(view(R.id.RelativeLayout1).isShown());
        assertNull(view(R.id.editText1));
        // The QR text joins the server base, 1, the ticket date, the amount "1,00", the code and
        // the id with "|", in that order.
        scan(NetServices.SERVER_BASE + "|1|" + scanned.getString("date") + "|1,00|" + scanned.getString("code") + "|" + scanned.getString("id"));
        message(activity.getString(R.string.bilhete_cancelado));
        assertEquals(-2, new JSONObject(call(false, "service/service_jb_beta3.php?f=getBetslip", "ticket_id",
                scanned.getString("id"), "code", scanned.getString("code"))).getInt("status"));
    }

    @Test
    public void reprintLastTicketPrintsItAsItsGameDoes() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        List<String> paper = paper();
        placeJb("1357");
        click(R.id.funcLastTicket);
        waitIdle();
        // containsAll checks that the lines are present but not their order.
        assertTrue(paper.toString(), paper.containsAll(List.of("Reimpressão", "M - Milhar", "1357", "Valor total: R$1,00")));
        // The collected lines are cleared so the second check only sees the second reprint.
        paper.clear();
        placeFf();
        click(R.id.funcLastTicket); // the last ticket is of another game: printed as its game prints it
        waitIdle();
        assertTrue(paper.toString(), paper.containsAll(List.of("Reimpressão", "Futebol Fácil", "DFF - Duque FF", "Valor total: R$3,00")));
    }

    @Test
    public void onlineTicketsByStatusPageAndPrint() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        // 21 pending tickets plus the cancelled one make 22 tickets, more than the 20 rows of the
        // first page.
        for (int i = 0; i < 21; i++) placeJb(String.format("%04d", 2000 + i));
        JSONObject cancelled = placeJb("9999");
        call(false, "service/service_jb_beta3.php?f=cancelBetslip", "ticket_id", cancelled.getString("id"), "code", cancelled.getString("code"));
        int cancelledId = cancelled.getInt("id");

        click(R.id.funcPremiadas);
        android.widget.Spinner games = (android.widget.Spinner) view(R.id.spTypes);
        games.setSelection(((android.widget.ArrayAdapter<String>) games.getAdapter()).getPosition(activity.getString(R.string.jb)));
        assertTrue(waitFor(() -> view(R.id.listView) != null && ((ListView) view(R.id.listView)).getCount() == 20));
        ListView list = (ListView) view(R.id.listView);
        // Selecting row 19, the last row of page 1, asks for the next page. A count over 21 means
        // page 2 has arrived and is not just the loading row.
        list.setSelection(19);
        assertTrue("next page", waitFor(() -> list.getCount() > 21));

        ((android.widget.Spinner) view(R.id.spinner)).setSelection(5); // Cancelados
        // The wait needs both the cancelled ticket and no PENDENTE row, so the list must have been
        // reloaded with the filter applied.
        assertTrue(waitFor(() -> text("Bilhete " + cancelledId) != null && text("PENDENTE") == null));
        pickRow(0);
        assertNotNull(text("Bilhete Id:" + cancelledId));
        int printed = prints();
        press("Imprimir");
        // Exactly one print, so Imprimir does not print twice.
        assertEquals(printed + 1, prints());
        click(R.id.button23);
    }

    @Test
    public void onlineTicketsStatusChangedWhileAPageLoads() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        for (int i = 0; i < 21; i++) placeJb(String.format("%04d", 3000 + i));
        JSONObject cancelled = placeJb("9998");
        call(false, "service/service_jb_beta3.php?f=cancelBetslip", "ticket_id", cancelled.getString("id"), "code", cancelled.getString("code"));

        click(R.id.funcPremiadas);
        android.widget.Spinner games = (android.widget.Spinner) view(R.id.spTypes);
        games.setSelection(((android.widget.ArrayAdapter<String>) games.getAdapter()).getPosition(activity.getString(R.string.jb)));
        assertTrue(waitFor(() -> view(R.id.listView) != null && ((ListView) view(R.id.listView)).getCount() == 20));
        ListView list = (ListView) view(R.id.listView);
        synchronized (server()) { // the stand-in answers page 2 only after the status change
            list.setSelection(19);
            assertTrue("loading row", waitFor(() -> list.getCount() == 21)); // page 2 is pending
            list.performItemClick(null, 20, 0); // a tap on the loading row does nothing
            ((android.widget.Spinner) view(R.id.spinner)).setSelection(5); // Cancelados, before page 2 arrives
            // The main looper is run while the server is still blocked, so the filter change is
            // fully handled before page 2 can be answered.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Once page 2 is released, its late reply must not put pending rows back into the
        // Cancelados list.
        assertTrue("screen: " + texts(), waitFor(() -> text("Bilhete " + cancelled.optString("id")) != null && text("PENDENTE") == null));
    }
}
