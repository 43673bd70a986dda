/*
 * Checks two parts of the Keno 20 classes: DataSource.getPrizesByQuantity filtering a static prize
 * table by number count, and Betslip.fromJson reading a stored ticket into its count, hunch text,
 * status and per-hunch prize.
 */
package com.lanvitix.keno20.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Keno pays by hits among the numbers chosen; its ticket prints one hunch's numbers and count. */
@RunWith(RobolectricTestRunner.class)
public class Keno20SlipTest {

    @Test
    public void prizesOfACountAreListedByHits() throws Exception {
        DataSource.Prizes = PrizeInfo.arrayFromJson("[{\"quantity\":2,\"hits\":0,\"prize\":0},{\"quantity\":2,\"hits\":1,\"prize\":0},"
                + "{\"quantity\":2,\"hits\":2,\"prize\":9},{\"quantity\":3,\"hits\":0,\"prize\":0}]");
        // Rows come back in table order for the asked count, so index 2 is the hits-2 row paying
        // 9; a count with no rows yields an empty list, not null.
        ArrayList<PrizeInfo> two = DataSource.getPrizesByQuantity(2);
        assertEquals(3, two.size());
        assertEquals(2, two.get(2).Hits);
        assertEquals(9f, two.get(2).Prize, 0f);
        assertEquals(1, DataSource.getPrizesByQuantity(3).size());
        assertTrue(DataSource.getPrizesByQuantity(4).isEmpty());
    }

    @Test
    public void theTicketCarriesItsHunchForThePrinter() throws Exception {
        Betslip b = Betslip.fromJson("{\"id\":5,\"status\":0,\"amount\":2,"
                + "\"hunches\":[{\"hunch\":\"05 - 09 - 71\",\"amount\":2}],\"raffles\":[]}");
        // Quantity 3 comes from the three numbers in the hunch text, since the JSON has no count
        // field; status 0 reads as PENDING and a missing prize_value as 0.
        assertEquals(3, b.Quantity);
        assertEquals("05 - 09 - 71", b.BetString);
        assertEquals(Betslip.TicketStatus.PENDING, b.Status);
        assertEquals(0f, b.Hunches.get(0).PrizeValue, 0f);
    }
}
