/*
 * Drives the Lotinha slip fragment under Robolectric: the add button opens the number dialog,
 * clicks on its grid pick fifteen numbers, and the confirm button hands the hunch back to the
 * slip, whose list, stake label and place button must then reflect it. Static Globals, DataSource
 * and the current Betslip are set first because the fragment and the dialog read them.
 */
package com.lanvitix.lotinha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.RegionInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.PrizeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Lotinha slip: a hunch of 1..25 picked in the game dialog lands on the slip with its prize and stake. */
@RunWith(RobolectricTestRunner.class)
public class FragmentBetslipTest {

    @Test
    public void aHunchPickedInTheGridGoesOnTheSlip() throws Exception {
        Globals.clubInfo = null;
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Region = new RegionInfo();
        Globals.userInfo.minBet = 1;
        // Prizes here are keyed only by count: 15 numbers pay 3000, which the hunch must carry at
        // the end.
        DataSource.Prizes = PrizeInfo.arrayFromJson("[{\"quantity\":15,\"prize\":3000},{\"quantity\":16,\"prize\":600}]");
        Betslip.getCurrent().clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataSource.init(activity);
        // Any request the fragment makes goes to local port 1 instead of a real server.
        NetServices.setServerBase("localhost:1");
        FragmentBetslip slip = new FragmentBetslip();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slip).commitNow();
        // With the slip cleared, the place button starts disabled.
        assertFalse(slip.getView().findViewById(R.id.button10).isEnabled());

        slip.getView().findViewById(R.id.button).performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog can then be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentGameInputDialog input = (FragmentGameInputDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch");
        View grid = input.getView().findViewById(R.id.bts_root);
        // No tag 26 in the grid: Lotinha numbers stop at 25.
        assertNull(grid.findViewWithTag(26));
        for (int n = 11; n <= 25; n++) grid.findViewWithTag(n).performClick();
        input.getView().findViewById(R.id.button5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ListView) slip.getView().findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(15, Betslip.getCurrent().Hunches.get(0).TenCount);
        assertEquals(3000f, Betslip.getCurrent().Hunches.get(0).PrizeValue, 0f);
        // The stake defaults to minBet 1, shown with the app's own currency format.
        assertEquals(Globals.floatToCurrencyString(1), ((TextView) slip.getView().findViewById(R.id.textView4)).getText().toString());
        assertTrue(slip.getView().findViewById(R.id.button10).isEnabled());
    }
}
