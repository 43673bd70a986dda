/*
 * Opens the Seninha number dialog over a prize table with rows for six and seven numbers, and
 * checks the 1..60 grid, that finish is enabled only for a count the table has, the hunch text and
 * values handed to the listener, and the stake button's color when a prize passes the region's
 * Sena maximum.
 */
package com.lanvitix.seninha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.RegionInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.TicketPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Seninha hunch: numbers 1..60, a count the prize table knows, and the stake checked against the Sena maximum. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGameInputDialogTest {
    private View view;
    private TicketPart hunch;

    @Before
    public void setUp() throws Exception {
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Region = new RegionInfo();
        Globals.userInfo.minBet = 1;
        DataSource.Prizes = PrizeInfo.arrayFromJson("[{\"quantity\":6,\"prize\":5000},{\"quantity\":7,\"prize\":800}]");
    }

    /**
     * Each call builds a new activity and dialog; hunch is filled only when the dialog's finish
     * runs.
     */
    private void open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentGameInputDialog d = FragmentGameInputDialog.newInstance();
        d.setListener((dialog, part) -> hunch = part);
        d.show(activity.getSupportFragmentManager(), "hunch");
        shadowOf(Looper.getMainLooper()).idle();
        view = d.getView();
    }

    /**
     * Clicks grid cells by tag; clicking a picked number again unpicks it.
     */
    private void pick(int... numbers) {
        for (int n : numbers) view.findViewById(R.id.bts_root).findViewWithTag(n).performClick();
    }

    @Test
    public void aHunchNeedsACountWithAPrize() {
        open();
        assertTrue(view.findViewById(R.id.bts_root).findViewWithTag(60) != null);
        assertTrue(view.findViewById(R.id.bts_root).findViewWithTag(61) == null);
        Button finish = view.findViewById(R.id.button5);
        // Five numbers: the table has no row for 5, so finish stays off.
        pick(1, 2, 3, 4, 60);
        assertFalse(finish.isEnabled());
        pick(33);
        assertTrue(finish.isEnabled());
        finish.performClick();
        // Numbers come out sorted and two-digit, each but the last followed by " - ", the last by
        // a single space; 33, clicked last, lands before 60.
        assertEquals("01 - 02 - 03 - 04 - 33 - 60 ", hunch.Hunch);
        assertEquals(6, hunch.TenCount);
        assertEquals(5000f, hunch.PrizeValue, 0f);
        // The stake defaults to minBet.
        assertEquals(1f, hunch.Amount, 0f);
    }

    @Test
    public void aStakeWhosePrizePassesTheSenaMaximumIsRed() {
        Globals.userInfo.Region.SenaMaxPrize = 4000;
        Globals.userInfo.Region.LotinhoMaxPrize = 0;
        open();
        Button stake = view.findViewById(R.id.button);
        // Seven numbers pay 800 at stake 1, under the 4000 maximum, so the stake shows black.
        pick(1, 2, 3, 4, 5, 6, 7);
        assertEquals(Color.BLACK, stake.getCurrentTextColor());
        // Unpicking 7 leaves six, paying 5000, which passes 4000 and turns the stake red.
        pick(7);
        assertEquals(Color.RED, stake.getCurrentTextColor());
    }
}
