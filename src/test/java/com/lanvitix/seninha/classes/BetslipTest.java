/*
 * Covers the Seninha Betslip in both directions: fromJson on a ticket as the server returns it,
 * toJson then fromJson on a slip built in code, setToRepeat on the shared current slip, and
 * DataSource.getPrizeByQuantity. setUp fills the static user, raffle and prize tables because
 * getRaffleById and getPrizeByQuantity read them.
 */
package com.lanvitix.seninha.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A lotto ticket as the server sends it and as the terminal sends it back; the prize a hunch's count gets. */
@RunWith(RobolectricTestRunner.class)
public class BetslipTest {
    /**
     * A won ticket with one raffle and two hunches staked 1 and 2, one of seven numbers and one of
     * six.
     */
    private static final String PLACED = "{\"ticket_id\":77,\"id\":77,\"parent_id\":77,\"user_id\":101,\"code\":\"212345\","
            + "\"agent_name\":\"ana\",\"status\":1,\"date\":\"2026-12-13 12:00:00\",\"amount\":3,\"return\":800,"
            + "\"raffles\":[{\"id\":32,\"name\":\"Seninha 19h\",\"group_name\":\"Seninha\",\"date\":\"2026-12-13 19:00:00\"}],"
            + "\"raffle_id\":\"32-\",\"hunches\":[{\"hunch\":\"04 - 11 - 23 - 37 - 48 - 59 - 01\",\"amount\":1,\"prize_value\":800,\"ten_count\":7},"
            + "{\"hunch\":\"01 - 02 - 03 - 04 - 05 - 06\",\"amount\":2,\"prize_value\":5000,\"ten_count\":6}]}";

    @Before
    public void setUp() throws Exception {
        Globals.userInfo = new UserInfo();
        Globals.userInfo.Id = 101;
        Globals.userInfo.Username = "ana";
        DataSource.Raffles = RaffleInfo.arrayFromJson("[{\"id\":31,\"name\":\"Seninha 14h\"},{\"id\":32,\"name\":\"Seninha 19h\"}]");
        DataSource.Prizes = PrizeInfo.arrayFromJson("[{\"id\":1,\"quantity\":6,\"prize\":5000},{\"id\":2,\"quantity\":7,\"prize\":800}]");
    }

    @Test
    public void readsAPlacedTicket() throws Exception {
        Betslip b = Betslip.fromJson(PLACED);
        assertEquals(77, b.Id);
        assertEquals("212345", b.Code);
        assertEquals(Betslip.TicketStatus.WIN, b.Status);
        assertEquals(800f, b.Return, 0f);
        assertEquals(2, b.Hunches.size());
        assertEquals(7, b.Hunches.get(0).TenCount);
        assertEquals(800f, b.Hunches.get(0).PrizeValue, 0f);
        assertEquals("Seninha 19h", b.Raffles.get(0).Name);
        // The date string is parsed into a Calendar, so the raffle's 19:00 reads back as hour 19.
        assertEquals(19, b.Raffles.get(0).Date.get(java.util.Calendar.HOUR_OF_DAY));
        // Total value is the hunch stakes times the raffles: 1 + 2 over one raffle gives 3, and
        // adding raffle 31 makes two raffles, giving 6.
        assertEquals(3f, b.getTotalValue(), 0f);
        b.addRaffle(DataSource.getRaffleById(31));
        assertEquals(6f, b.getTotalValue(), 0f);
        assertEquals(1, Betslip.arrayFromJson("[" + PLACED + "]").size());
    }

    @Test
    public void sendsTheSlipItIsRead() throws Exception {
        Betslip b = new Betslip();
        // The TicketPart constructor takes the hunch text, its prize and its stake; no count is
        // passed.
        b.addHunch(new TicketPart("07 - 23 - 45 - 50 - 51 - 60 ", 5000, 2.5f));
        b.addHunch(new TicketPart("01 - 02 - 03 - 04 - 05 - 06 - 07 ", 800, 1));
        b.addRaffle(DataSource.getRaffleById(31));
        b.addRaffle(DataSource.getRaffleById(32));
        b.Status = Betslip.TicketStatus.CANCELLED;

        Betslip back = Betslip.fromJson(b.toJson());
        // Amount after the round trip is the plain sum of stakes, 2.5 + 1, not multiplied by the
        // two raffles.
        assertEquals(3.5f, back.Amount, 0f);
        assertEquals(Betslip.TicketStatus.CANCELLED, back.Status);
        assertEquals(2, back.Raffles.size());
        assertEquals(32, back.Raffles.get(1).Id);
        // The trailing space of the hunch text is dropped, and TenCount is rebuilt from its six
        // numbers.
        assertEquals("07 - 23 - 45 - 50 - 51 - 60", back.Hunches.get(0).Hunch);
        assertEquals(6, back.Hunches.get(0).TenCount);
        assertEquals(5000f, back.Hunches.get(0).PrizeValue, 0f);
        assertEquals(2.5f, back.Hunches.get(0).Amount, 0f);
        assertEquals(7, back.Hunches.get(1).TenCount);
    }

    @Test
    public void repeatsTheHunchesForNewRaffles() throws Exception {
        // getCurrent returns the shared slip, so it is cleared at the end to leave it empty for
        // other tests.
        Betslip current = Betslip.getCurrent();
        current.addRaffle(DataSource.getRaffleById(31));
        // Repeating leaves the slip with no raffles and both hunches, and its total is still 3.
        current.setToRepeat(Betslip.fromJson(PLACED));
        assertTrue(current.Raffles.isEmpty());
        assertEquals(2, current.Hunches.size());
        assertEquals(3f, current.getTotalValue(), 0f);
        current.clear();
        assertTrue(current.Hunches.isEmpty());
    }

    @Test
    public void aHunchPaysByItsCount() {
        assertEquals(800f, DataSource.getPrizeByQuantity(7).Prize, 0f);
        assertEquals(5000f, DataSource.getPrizeByQuantity(6).Prize, 0f);
        // A count with no prize row gives null rather than a default.
        assertNull(DataSource.getPrizeByQuantity(5));
    }
}
