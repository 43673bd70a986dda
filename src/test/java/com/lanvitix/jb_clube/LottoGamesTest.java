package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Lotto sales from MainActivity's function menu against the stand-in: numbers, raffle, place, preview, print. */
public class LottoGamesTest extends AppTest {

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
        click(R.id.button10);
        assertTrue(waitFor(() -> view(R.id.listView1) instanceof ExpandableListView
                && ((ExpandableListView) view(R.id.listView1)).getExpandableListAdapter().getGroupCount() > 0));
        ExpandableListView list = (ExpandableListView) view(R.id.listView1);
        for (int r : raffles) list.getExpandableListAdapter().getChildView(0, r, false, null, list).performClick();
        click(R.id.button11);
        click("Sim");
        waitIdle();
    }

    /** The placed ticket's preview shows its code, starting with the game's digit; Imprimir prints it. */
    private static void printed(String digit) {
        shows("Código: " + digit);
        int before = ShadowLog.getLogsForTag("NullPrinter").size();
        click(R.id.buttonPrint);
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("NullPrinter").size() > before));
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

    @Test
    public void keno20ByHandOnTwoRafflesWithAStakeInRange() {
        menuGame(R.id.funcKeno);
        click(R.id.button);
        pick(5, 9);
        shows("R$9,00");
        click(R.id.button);
        stake("0");
        shows("Valor mínimo de");
        stake("200");
        shows("R$18,00");
        click(R.id.button5);
        place(0, 1);
        printed("4");
        assertNotNull(text("Valor por aposta: R$2,00"));
        assertNotNull(text("Valor total     : R$4,00"));
        assertNotNull(text("Keno 22h"));
    }

    @Test
    public void seninhaBySurprise() {
        menuGame(R.id.funcSeninha);
        click(R.id.button);
        click(R.id.imageButton);
        click(R.id.button4);
        shows("Dezenas: 6");
        click(R.id.button5);
        place(0);
        printed("2");
    }

    @Test
    public void quininhaMultipleHunches() {
        menuGame(R.id.funcQuina);
        click(R.id.button27);
        click(R.id.button29);
        click(R.id.button4);
        shows("R$2,00");
        place(0);
        printed("3");
    }

    @Test
    public void lotinhaByHand() {
        menuGame(R.id.funcLotinha);
        click(R.id.button);
        pick(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        assertTrue(!view(R.id.button5).isEnabled());
        pick(15);
        click(R.id.button5);
        place(0);
        printed("6");
    }

    @Test
    public void quinaBrasilByHand() {
        menuGame(R.id.funcQuinaBr);
        click(R.id.button);
        pick(12, 25, 39, 44);
        assertTrue(!view(R.id.button5).isEnabled());
        pick(45);
        click(R.id.button5);
        place(0);
        printed("8");
    }
}
