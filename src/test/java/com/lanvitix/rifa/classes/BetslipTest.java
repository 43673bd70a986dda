/*
 * Exercises rifa Betslip number choice against one raffle priced 5 with numbers up to 9999, then
 * feeds its toJson output, plus the fields a server reply adds, back through fromJson.
 */
package com.lanvitix.rifa.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Choosing rifa numbers: range, padding, repeats, the ticket's value and the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class BetslipTest {
    private static final String RAFFLE = "{\"id\":71,\"name\":\"Rifa da Moto\",\"price\":5,\"max_number\":9999,\"prize\":12000}";

    @Test
    public void numberChoice() throws Exception {
        Betslip b = new Betslip();
        // Without a Raffle, addNumber refuses even 1.
        assertFalse(b.addNumber(1));
        b.Raffle = RaffleInfo.arrayFromJson("[" + RAFFLE + "]").get(0);
        assertTrue(b.addNumber(417));
        // Repeats, numbers above max_number and negatives are refused; 9999 itself is accepted.
        assertFalse(b.addNumber(417));
        assertFalse(b.addNumber(10000));
        assertFalse(b.addNumber(-1));
        assertTrue(b.addNumber(9999));
        // Numbers are kept as four-digit, zero-padded strings in pick order.
        assertEquals(Arrays.asList("0417", "9999"), b.Hunches);
        // Two numbers at price 5 give 10.
        assertEquals(10f, b.getTotalValue(), 0.001f);

        JSONObject reply = new JSONObject(b.toJson()).put("ticket_id", 5).put("status", 1).put("code", "7AB")
                .put("raffle", new JSONObject(RAFFLE));
        Betslip placed = Betslip.fromJson(reply.toString());
        assertEquals(5, placed.Id);
        // Status 1 reads as WIN.
        assertEquals(Betslip.TicketStatus.WIN, placed.Status);
        assertEquals(71, placed.Raffle.Id);
        assertEquals(b.Hunches, placed.Hunches);
        assertEquals(10f, placed.Amount, 0.001f);
    }
}
