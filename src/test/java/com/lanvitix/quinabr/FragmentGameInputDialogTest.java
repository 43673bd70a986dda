/*
 * Opens the Quina Brasil number dialog with a two-row prize table, captures the finished hunch
 * through the listener, and checks that the finish button follows the count of picked numbers:
 * disabled at four and at eleven, enabled at exactly ten.
 */
package com.lanvitix.quinabr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.RegionInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.TicketPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Quina Brasil pays by hits: a hunch holds 5 to 10 numbers of 1..80 and shows the prize of each hit count. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGameInputDialogTest {

    @Test
    public void aHunchHoldsFiveToTenNumbers() throws Exception {
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Region = new RegionInfo();
        // Prize rows here are keyed by hits, not by the count of numbers chosen.
        DataSource.Prizes = PrizeInfo.arrayFromJson("[{\"hits\":3,\"prize\":10},{\"hits\":5,\"prize\":5000}]");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentGameInputDialog d = FragmentGameInputDialog.newInstance();
        // A one-slot array, because the listener lambda can only capture an effectively final
        // local.
        TicketPart[] hunch = new TicketPart[1];
        d.setListener((dialog, part) -> hunch[0] = part);
        d.show(activity.getSupportFragmentManager(), "hunch");
        shadowOf(Looper.getMainLooper()).idle();
        View root = d.getView().findViewById(R.id.bts_root);
        Button finish = d.getView().findViewById(R.id.button5);

        for (int n = 70; n <= 73; n++) root.findViewWithTag(n).performClick();
        assertFalse(finish.isEnabled());
        // With only four picks the prize text already lists the 5-hit row of the table.
        assertTrue(((TextView) d.getView().findViewById(R.id.textView3)).getText().toString().contains("5 acertos"));
        // Seven more picks make eleven, one over the limit, so finish stays disabled.
        for (int n = 74; n <= 80; n++) root.findViewWithTag(n).performClick();
        assertFalse(finish.isEnabled());
        // Clicking 80 again unpicks it, leaving ten, the largest count allowed.
        root.findViewWithTag(80).performClick();
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertEquals(10, hunch[0].TenCount);
    }
}
