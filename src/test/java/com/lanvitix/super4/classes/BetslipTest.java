/*
 * Builds a Super4 Betslip by adding one hunch to each of its four sub-slips, each typed by the
 * TicketPart class of its own game, checks that it is complete only once all four have one and
 * totals their stakes, then writes it to JSON with two raffles and reads it back.
 */
package com.lanvitix.super4.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Super4 ticket: one hunch in each of its four sub-tickets, its total, and its JSON both ways. */
@RunWith(RobolectricTestRunner.class)
public class BetslipTest {

    @Test
    public void subTicketsAndTotal() throws Exception {
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Username = "agente";
        Betslip b = new Betslip();
        b.Bola5Betslip.addHunch(new com.lanvitix.quininha.classes.TicketPart("01 - 02 - 03 - 04 - 05", 4000, 2));
        b.Bola6Betslip.addHunch(new com.lanvitix.seninha.classes.TicketPart("01 - 02 - 03 - 04 - 05 - 06", 2000, 2));
        b.Keno20Betslip.addHunch(new com.lanvitix.keno20.classes.TicketPart("05 - 09", 0, 2));
        // The Lotinha sub-slip is still empty, so the ticket is incomplete.
        assertFalse(b.isComplete());
        b.LotBetslip.addHunch(new com.lanvitix.lotinha.classes.TicketPart("01 - 03 - 05", 100, 2));
        assertTrue(b.isComplete());
        // Four stakes of 2 give 8.
        assertEquals(8f, b.getTotalValue(), 0.001f);

        RaffleInfo r1 = new RaffleInfo(), r2 = new RaffleInfo();
        r1.Id = 91;
        r2.Id = 92;
        b.Raffles.add(r1);
        b.Raffles.add(r2);
        JSONObject json = new JSONObject(b.toJson());
        // The JSON amount counts both raffles, 8 × 2 = 16, and raffle_id lists each id followed by
        // "-".
        assertEquals(16.0, json.getDouble("amount"), 0.001);
        assertEquals("91-92-", json.getString("raffle_id"));

        Betslip back = Betslip.fromJson(json.put("ticket_id", 7).toString());
        assertEquals(7, back.Id);
        assertEquals("01 - 02 - 03 - 04 - 05 - 06", back.Bola6Betslip.Hunches.get(0).Hunch);
        assertEquals("05 - 09", back.Keno20Betslip.Hunches.get(0).Hunch);
        assertEquals(8f, back.getTotalValue(), 0.001f);
    }
}
