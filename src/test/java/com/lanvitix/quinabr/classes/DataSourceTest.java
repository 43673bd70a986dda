/*
 * Points the Quina Brasil DataSource at an unreachable server, starts a raffle update and polls
 * until the updating flag clears, checking that a failed fetch still ends the update and leaves
 * Raffles null.
 */
package com.lanvitix.quinabr.classes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quinabr.NetServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A raffle list that could not be fetched can be asked for again. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    @Test
    public void aFailedFetchEndsTheUpdate() throws Exception {
        Globals.clubInfo = null;
        Globals.userInfo = new UserInfo();
        DataSource.init(RuntimeEnvironment.getApplication());
        NetServices.setServerBase("localhost:1/");
        DataSource.Raffles = null;
        DataSource.updateRafflesData();
        // Up to 200 rounds of 50 ms, about ten seconds; each round idles the main looper so
        // callbacks posted to it can run.
        for (int i = 0; i < 200 && DataSource.isUpdatingRaffles; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(DataSource.isUpdatingRaffles);
        assertNull(DataSource.Raffles);
    }
}
