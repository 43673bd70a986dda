/*
 * Places a Quininha ticket through the real fragments against a local StandInServer: the slip
 * waits for the prize table, a five-number hunch is picked in the dialog, the raffle dialog
 * appears once raffles load, the first raffle is chosen and the sale confirmed. The result is read
 * back from the "last_ticket" shared preferences, where the ticket JSON and its id are stored, and
 * the current slip must be empty afterwards. Fetches finish off the main thread, so each wait goes
 * through waitFor.
 */
package com.lanvitix.quininha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.RegionInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.DataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Selling a Quininha ticket: hunch, raffle, confirmation, then the ticket the game server placed. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTicketTest {
    /**
     * Started by the test and stopped in tearDown, so it is shut down even when an assertion
     * fails.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart, idling the main looper each round so callbacks posted
     * there run; fails the test if the condition is still false after about ten seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aSlipIsPlacedAndKeptAsTheLastTicket() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports for the server base.
        server = StandInServer.start(0);
        // getHashed is reached by reflection with access checks lifted, so Password holds the
        // app's own hash of "1234".
        Method hash = Globals.class.getDeclaredMethod("getHashed", String.class);
        hash.setAccessible(true);
        Globals.Password = (String) hash.invoke(null, "1234");
        Globals.VERSION_CODE = 300;
        Globals.clubInfo = null;
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Id = 101;
        Globals.userInfo.Username = "agente";
        Globals.userInfo.Region = new RegionInfo();
        Globals.userInfo.minBet = 1;
        NetServices.setServerBase("localhost:" + server.port() + "/");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataSource.init(activity);
        FragmentBetslip slip = new FragmentBetslip();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slip).commitNow();
        waitFor(() -> DataSource.Prizes != null);

        slip.getView().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentGameInputDialog input = (FragmentGameInputDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch");
        View grid = input.getView().findViewById(R.id.bts_root);
        for (int n : new int[]{7, 19, 33, 52, 80}) grid.findViewWithTag(n).performClick();
        input.getView().findViewById(R.id.button5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        slip.getView().findViewById(R.id.button10).performClick();
        waitFor(() -> DataSource.Raffles != null);
        Dialog raffles = ShadowDialog.getLatestDialog();
        ExpandableListView list = raffles.findViewById(R.id.listView1);
        // getChildView builds the row for group 0, child 0, and clicking it picks that raffle, the
        // first the server listed.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        raffles.findViewById(R.id.button11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepts the confirmation alert that follows the raffle choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SharedPreferences last = activity.getSharedPreferences("last_ticket", 0);
        waitFor(() -> last.contains("data"));
        Betslip placed = Betslip.fromJson(last.getString("data", ""));
        // The Id parsed from the stored JSON must match the separately stored ticket_id.
        assertEquals(placed.Id, last.getInt("ticket_id", 0));
        assertTrue(placed.Code.startsWith("3"));
        assertEquals(5, placed.Hunches.get(0).TenCount);
        assertEquals(4000f, placed.Hunches.get(0).PrizeValue, 0f);
        assertEquals("Quininha 15h", placed.Raffles.get(0).Name);
        assertEquals(1f, placed.Amount, 0f);
        assertTrue(Betslip.getCurrent().Hunches.isEmpty());
    }
}
