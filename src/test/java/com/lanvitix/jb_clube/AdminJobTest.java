package com.lanvitix.jb_clube;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** Helpers of the tests that run MainActivity's menu functions: open a function, pick a game, a date, a list row. */
public abstract class AdminJobTest extends AppTest {

    /** Presses the menu button of function funcId (the GlyphButton tagged with it). */
    protected void open(int funcId) {
        View b = null;
        // The first match wins, searching windows from the activity to the newest dialog.
        for (View r : roots()) if (b == null) b = find(r, v -> Integer.valueOf(funcId).equals(v.getTag()));
        assertTrue("no menu function " + funcId + "; menu: " + menu(), b != null);
        b.performClick();
        waitIdle();
    }

    /** Chooses the game in the host screen's spinner. */
    protected void game(String name) {
        Spinner sp = (Spinner) view(R.id.spTypes);
        // Matches by exact item text. Without a match the selection stays as it was, and nothing
        // fails.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(name)) sp.setSelection(i);
        waitIdle();
    }

    /** Presses the button that opens a date picker, sets the date daysFromToday away and presses OK. */
    protected void pickDate(int button, int daysFromToday) {
        click(button);
        setDate(daysFromToday);
    }

    /** The same for the button whose text starts with label. */
    protected void pickDate(String label, int daysFromToday) {
        click(label);
        setDate(daysFromToday);
    }

    private void setDate(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH and DatePicker.updateDate both count months from 0, so the month passes
        // through unchanged.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) view(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click("OK");
        waitIdle();
    }

    /** Taps row i of the shown list. */
    protected void row(int list, int i) {
        ListView lv = (ListView) view(list);
        // getChildAt(i) counts the rows on screen, so row i must be visible.
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        waitIdle();
    }

    /** Waits for a text to show; fails with the screen's texts when it doesn't. */
    protected static void shows(String s) {
        assertTrue("no '" + s + "'; screen: " + texts(), waitFor(() -> text(s) != null));
    }

    /** Documents the stand-in printer has printed so far. */
    protected static int printed() {
        // Counts NullPrinter's log lines, so it only grows while no driver is set through paper().
        return ShadowLog.getLogsForTag("NullPrinter").size();
    }
}
