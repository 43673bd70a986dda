/*
 * Builds Duque FF ticket parts from JSON shaped like the server's and checks their stake and
 * prize. part() fills one part and parses it through arrayFromJson. The second test puts quotes
 * and variations into DataSource's static lists, and clearData empties them after each test.
 */
package com.lanvitix.ff.classes;

import static org.junit.Assert.assertEquals;

import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** An FF ticket part as the server sends it: its stake and its (possible) prize. */
@RunWith(RobolectricTestRunner.class)
public class TicketPartInfoTest {
    private static final String DFF = "{\"id\":22,\"name\":\"Duque FF\",\"prefix\":\"DFF\",\"value\":120,\"active\":1,"
            + "\"rules\":{\"group_size\":2,\"min_groups\":2,\"max_groups\":2,\"is_group_bet\":1,\"amounts\":1,"
            + "\"min_bet_strings\":1,\"max_bet_strings\":10,\"min_prizes\":1,\"fixed_prizes\":[]}}";

    /**
     * Only the bets string, is_per_bet and status vary; the stake amount is 2, the prizes run 1 to
     * 5 and the return is 150, so each case below can be traced from these.
     */
    private static TicketPartInfo part(String bets, int perBet, int status) throws Exception {
        JSONObject json = new JSONObject().put("id", 1).put("bet_info", new JSONObject(DFF)).put("prizes", "1e2e3e4e5")
                .put("amount", 2).put("amount2", 0).put("amount3", 0).put("bets", bets).put("is_per_bet", perBet)
                .put("status", status).put("return", 150);
        // arrayFromJson takes an array whose elements are each a part's JSON as a string, hence
        // the toString inside put.
        return TicketPartInfo.arrayFromJson(new JSONArray().put(json.toString()).toString()).get(0);
    }

    /**
     * DataSource's lists are static and outlive a test, so they are reset for the next one.
     */
    @After
    public void clearData() {
        DataSource.QuotedHunches = null;
        DataSource.BetVariations = null;
    }

    @Test
    public void valueAndPossiblePrize() throws Exception {
        TicketPartInfo each = part("0307|0512", 1, 0);
        assertEquals(4f, each.getBetValue(), 0.001f);
        // 120 x 2 spread over prizes 1..5 (5 - 1 + 1 ways)
        assertEquals(48f, each.calcPrize(), 0.001f);

        TicketPartInfo total = part("0307|0512", 0, 0);
        assertEquals(2f, total.getBetValue(), 0.001f);
        // a total stake is also split over the 2 bets
        assertEquals(24f, total.calcPrize(), 0.001f);

        // With status 1 the expected prize is the part's return, 150, not one computed from the
        // stake.
        assertEquals(150f, part("0307", 1, 1).calcPrize(), 0.001f);
    }

    @Test
    public void prizeUsesTheFfQuotesAndVariations() throws Exception {
        QuotedHunch q = new QuotedHunch();
        q.Hunch = "0307";
        q.Prefix = "DFF";
        q.Value = 50;
        DataSource.QuotedHunches = new ArrayList<>();
        DataSource.QuotedHunches.add(q);
        // A quote for the hunch gives 24 where the same per-bet part without it gave 48.
        assertEquals(24f, part("0307", 1, 0).calcPrize(), 0.001f);

        DataSource.QuotedHunches = null;
        BetVariation v = new BetVariation();
        v.Prefix = "DFF";
        v.Value = 200;
        DataSource.BetVariations = new ArrayList<>();
        DataSource.BetVariations.add(v);
        // 80 matches 200 x 2 over the 5 prizes: the variation's 200 stands where the game's value
        // of 120 gave 48.
        assertEquals(80f, part("0307", 1, 0).calcPrize(), 0.001f);
    }
}
