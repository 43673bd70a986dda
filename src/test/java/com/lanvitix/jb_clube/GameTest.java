package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** AppTest plus what a person does in the game screens: menu functions, list items, the game spinners, dates, prints. */
public abstract class GameTest extends AppTest {

    private double agentBalance;

    /** The agent's balance as other tests expect it: what these tests spend is given back. */
    @Before
    public void keepAgentBalance() throws Exception {
        agentBalance = server().user("agente").getDouble("balance");
    }

    @After
    public void giveAgentBalanceBack() throws Exception {
        // JUnit runs @After even when the test fails, so a failed sale still restores the balance
        // the next test starts from.
        server().user("agente").put("balance", agentBalance);
    }

    /** Presses the function menu's button with this label and waits for the screen. */
    protected void open(String label) {
        View b = null;
        for (View r : roots()) {
            // Assumes every GlyphButton has an R.id.textView child that holds its label.
            View v = find(r, x -> x instanceof com.lanvitix.jb_clube.classes.GlyphButton
                    && label.equals(String.valueOf(((TextView) x.findViewById(R.id.textView)).getText())));
            // There is no break, so a match in a later root replaces a match found in an earlier
            // one.
            if (v != null) b = v;
        }
        assertNotNull("no menu function " + label + ": " + menu(), b);
        b.performClick();
        settle();
    }

    /** Taps the list row (AdapterView item) that shows this text. */
    public static void item(String label) {
        waitFor(() -> text(label) != null); // rows a reply fills
        View v = text(label);
        assertNotNull("no item " + label + "; screen: " + texts(), v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> av = (AdapterView<?>) v.getParent();
        int pos = av.getPositionForView(v);
        // Passes the adapter's own id, so the item listener gets the same position and id as it
        // would from a real tap.
        av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
        settle();
    }

    /** Picks a game in the cross-game screens' spinner. */
    public static void select(String label) {
        Spinner sp = (Spinner) view(R.id.spTypes);
        boolean found = false;
        // There is no break: if several entries equal the label, the last one stays selected, and
        // found only says that one matched.
        for (int i = 0; i < sp.getCount(); i++)
            if (label.equals(sp.getItemAtPosition(i))) {
                sp.setSelection(i);
                found = true;
            }
        assertTrue("no game " + label + " to pick", found);
        settle();
    }

    /** Presses the results screen's date button and picks the day so many days ago. */
    public static void date(int daysAgo) {
        click(R.id.button14);
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so 3 days before 2 March gives 27 February
        // in a non-leap year.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ((DatePicker) view(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(R.id.button1);
        settle();
    }

    /** Waits for the server's replies and the screens they open. */
    public static void settle() {
        waitIdle();
        // The condition never holds, so this always waits for the full 15 and gives late replies
        // time to arrive.
        waitFor(() -> false, 15);
    }

    /** How many documents have reached the printer (NullPrinter, the driver when no printer is chosen). */
    public static int prints() {
        // Counts only the log entries that exist at the time of the call, so callers compare a
        // count taken before with one taken after.
        return ShadowLog.getLogsForTag("NullPrinter").size();
    }

    /** The text of the shown view whose text starts with prefix, or fails. */
    public static String shown(String prefix) {
        TextView t = text(prefix);
        assertNotNull("no '" + prefix + "'; screen: " + texts(), t);
        return t.getText().toString();
    }
}
