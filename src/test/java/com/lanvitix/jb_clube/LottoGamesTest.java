package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

/**
 * The lotto games run from MainActivity's function menu against the stand-in: a sale of each (numbers by hand, surprise
 * or several at once, stake, raffles, place, preview, print, then the ticket from Bilhetes), and the cross-game
 * Loterias and Resultados screens of each game with their prints.
 */
public class LottoGamesTest extends GameTest {

    /** Presses the menu button of function funcId (the GlyphButton tagged with it). */
    private void open(int funcId) {
        View b = null;
        for (View r : roots()) if (b == null) b = find(r, v -> Integer.valueOf(funcId).equals(v.getTag()));
        assertTrue("no menu function " + funcId + "; menu: " + menu(), b != null);
        b.performClick();
        waitIdle();
    }

    private static void shows(String s) {
        assertTrue("no '" + s + "'; screen: " + texts(), waitFor(() -> text(s) != null));
    }

    /** Picks numbers in the open number dialog. */
    private static void pick(int... numbers) {
        View grid = view(R.id.bts_root);
        assertNotNull("no number grid; screen: " + texts(), grid);
        for (int n : numbers) grid.findViewWithTag(n).performClick();
        waitFor(() -> true);
    }

    /** Closes the slip on the raffles chosen (by row of the first group), confirms, and waits for the ticket's preview. */
    private static void place(int... raffles) {
        raffles(raffles);
        click(R.id.button11);
        click("Sim");
        waitIdle();
    }

    /** Fechar opens the raffles dialog; chooses raffles by row of the first group. */
    private static void raffles(int... rows) {
        click(R.id.button10);
        assertTrue(waitFor(() -> view(R.id.listView1) instanceof ExpandableListView
                && ((ExpandableListView) view(R.id.listView1)).getExpandableListAdapter().getGroupCount() > 0));
        ExpandableListView list = (ExpandableListView) view(R.id.listView1);
        for (int r : rows) list.getExpandableListAdapter().getChildView(0, r, false, null, list).performClick();
    }

    /** The placed ticket's preview shows its code, starting with the game's digit; Imprimir prints it. */
    private static void printed(String digit) {
        shows("Código: " + digit);
        int before = prints();
        click(R.id.buttonPrint);
        assertTrue(waitFor(() -> prints() > before));
    }

    /** Types a stake in the open value dialog and presses OK. */
    private static void stake(String typed) {
        setText(R.id.editText1, typed);
        click(R.id.button1);
    }

    private void menuGame(int func) {
        launch();
        loginToMenu("agente", "1234");
        open(func);
    }

    private static final String[] GAMES = {"Seninha", "Quininha", "Lotinha", "Keno 20", "Quina Brasil"};

    /** Chooses the game in the host screen's spinner. */
    private static void game(String name) {
        choose(R.id.spTypes, name);
    }

    private static void choose(int spinner, String name) {
        Spinner sp = (Spinner) view(spinner);
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(name)) sp.setSelection(i);
        waitIdle();
        waitFor(() -> false, 20);
    }

    /** Closes the preview, goes back to the menu and opens the game's online tickets: the newest is the one just placed. */
    private void onlineTicket(String game) {
        String code = String.valueOf(text("Código: ").getText());
        click(R.id.button23);
        activity.onBackPressed();
        waitIdle();
        open(R.id.funcPremiadas);
        game(game);
        shows("Bilhete ");
        row(R.id.listView, 0);
        shows(code);
    }

    private static void row(int list, int i) {
        ListView lv = (ListView) view(list);
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        waitIdle();
    }

    /** The keno dialog's prize rows for 0 to 5 hits, one line each. */
    private static String prizeRows() {
        return String.valueOf(((TextView) view(R.id.textView28)).getText()).replace('\u00a0', ' ');
    }

    @Test
    public void keno20ByHandOnTwoRafflesWithAStakeInRange() {
        menuGame(R.id.funcKeno);
        click(R.id.button);
        pick(5, 9);
        assertTrue(prizeRows().contains(" 0 : \n 1 : \n 2 : R$9,00"));
        click(R.id.button);
        stake("0");
        shows("Valor mínimo de");
        assertEquals("100", ((TextView) view(R.id.editText1)).getText().toString()); // the minimum in cents
        stake("200");
        assertTrue(prizeRows().contains(" 2 : R$18,00"));
        click(R.id.button5);
        raffles(0, 1);
        click(R.id.button11);
        click("Não");
        raffles(0, 1);
        assertEquals("R$4,00", String.valueOf(((TextView) view(R.id.textView4)).getText()));
        click(R.id.button11);
        click("Sim");
        waitIdle();
        printed("4");
        assertNotNull(text("Valor por aposta: R$2,00"));
        assertNotNull(text("Valor total     : R$4,00"));
        assertNotNull(text("Keno 22h"));
        onlineTicket("Keno 20");
    }

    @Test
    public void seninhaBySurprise() {
        menuGame(R.id.funcSeninha);
        assertTrue(waitFor(() -> com.lanvitix.seninha.classes.DataSource.Prizes != null)); // Surpresinha draws from them
        click(R.id.button);
        click(R.id.imageButton);
        click(R.id.button4);
        shows("Dezenas: 6");
        click(R.id.button5);
        place(0);
        printed("2");
        onlineTicket("Seninha");
    }

    @Test
    public void quininhaMultipleHunches() {
        menuGame(R.id.funcQuina);
        assertTrue(waitFor(() -> com.lanvitix.quininha.classes.DataSource.Prizes != null)); // Múltiplo lists them
        click(R.id.button27);
        setText(R.id.editTextNumber, "");              // the count emptied by the user: + reads it as 1
        click(R.id.button29);
        click(R.id.button4);
        shows("R$2,00");
        place(0);
        printed("3");
        onlineTicket("Quininha");
    }

    /** A user whose currency is the Guarani opens Múltiplo (its stake starts at "1", with no decimal point): the dialog opens. */
    @Test
    public void lotinhaMultipleInGuarani() {
        menuGame(R.id.funcLotinha);
        assertTrue(waitFor(() -> com.lanvitix.lotinha.classes.DataSource.Prizes != null)); // Múltiplo lists them
        String currency = Globals.userInfo.Currency.Name;
        Globals.userInfo.Currency.Name = "Guarani";
        try {
            click(R.id.button27);
            assertEquals("1", String.valueOf(((TextView) view(R.id.editTextNumber)).getText()));
            click(R.id.button3);
        } finally {
            Globals.userInfo.Currency.Name = currency;
        }
    }

    @Test
    public void lotinhaByHandAfterARefusalForBalance() {
        menuGame(R.id.funcLotinha);
        assertTrue(waitFor(() -> com.lanvitix.lotinha.classes.DataSource.Prizes != null)); // Pronto takes the count's prize
        click(R.id.button);
        pick(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        click(R.id.button);
        stake("200000");
        click(R.id.button5);
        place(0);
        shows("Saldo insuficiente");
        click("OK");
        click("Limpar");
        click("Sim");
        click(R.id.button);
        pick(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        assertTrue(!view(R.id.button5).isEnabled());
        pick(15);
        click(R.id.button5);
        place(0);
        printed("6");
        onlineTicket("Lotinha");
        click(R.id.button23);
        choose(R.id.spinner, "Perdidos");
        shows("PERDIDO");
        assertEquals(null, text("PENDENTE"));
    }

    @Test
    public void quinaBrasilByHandOnTwoRaffles() {
        menuGame(R.id.funcQuinaBr);
        click(R.id.button);
        pick(12, 25, 39, 44);
        assertTrue(!view(R.id.button5).isEnabled());
        pick(45);
        click(R.id.button5);
        place(0, 1);
        printed("8");
        assertNotNull(text("Valor total: R$2,00"));
        assertNotNull(text("5 dezenas"));
        assertNull("no prize by the count: it pays by hits", text("dezenas - "));
        onlineTicket("Quina Brasil");
    }

    /** Loterias lists each game's next raffles and prints them and its prizes; Resultados shows yesterday's draw of each and prints a chosen one. */
    @Test
    public void rafflesAndResultsOfEachGame() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcLoterias);
        String[] raffles = {"Seninha 14h", "Quininha 15h", "Lotinha 17h", "Keno 22h", "Quina Brasil 20h"};
        for (int g = 0; g < GAMES.length; g++) {
            game(GAMES[g]);
            shows(raffles[g]);
            int before = prints();
            assertTrue(waitFor(() -> view(R.id.button10).isEnabled()));
            click("Prêmios");
            click("Sorteios");
            tick(); // the game's printer turns Bluetooth on first and prints 5 s later
            assertEquals(GAMES[g] + " prizes and raffles printed", before + 2, prints());
        }
        activity.onBackPressed();
        waitIdle();
        open(R.id.funcResultados);
        String[] results = {"04-11-23-37-48-59", "07-19-33-52-78", "01-03-04-07-08-10", "02-05-09-14", "12-25-39-61-70"};
        for (int g = 0; g < GAMES.length; g++) {
            game(GAMES[g]);
            click(R.id.button14);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            ((DatePicker) view(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            click("OK");
            waitIdle();
            click("+ ");
            shows(results[g]);
            int before = prints();
            click(R.id.button2);
            row(R.id.lv, 0);
            row(R.id.lv, 0);
            click(R.id.button26);
            assertTrue(GAMES[g] + " results printed", waitFor(() -> prints() > before));
        }
    }
}
