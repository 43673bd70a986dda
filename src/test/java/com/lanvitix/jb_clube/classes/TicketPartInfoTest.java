/*
 * Robolectric tests of a JB ticket part's stake and prize. setUp loads two bet types, one
 * variation and one quoted hunch into DataSource, and the part helper builds closed bet strings
 * under the chosen type's rules. The prize checks cover prize ranges, stake splitting, quotes and
 * combinations, and the server's return for a won part.
 */
package com.lanvitix.jb_clube.classes;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A JB ticket part's stake and the prize it can win, from the bet types the server sends. */
@RunWith(RobolectricTestRunner.class)
public class TicketPartInfoTest {
    /**
     * Type M bets are four-digit strings, from 1 to 50 of them, on prizes 1 to 5.
     */
    private static final String RULES_M = "{\"group_size\":4,\"min_group_size\":4,\"max_group_size\":4,\"min_bet_strings\":1,"
            + "\"max_bet_strings\":50,\"min_prizes\":1,\"amounts\":1,\"possible_prizes\":[1,2,3,4,5]}";
    /**
     * Type DGC takes a single string of 3 to 10 two-digit groups.
     */
    private static final String RULES_DGC = "{\"group_size\":2,\"min_group_size\":2,\"max_group_size\":2,\"min_groups\":3,"
            + "\"max_groups\":10,\"is_group_bet\":1,\"min_bet_strings\":1,\"max_bet_strings\":1,\"min_prizes\":1}";

    @Before
    public void setUp() throws Exception {
        // M pays 4000, or 5000 under its variation, and hunch 2580 is quoted at 50 for M. DGC pays
        // 18.
        UpdateClasses u = UpdateClasses.fromJson("{\"bet_types\":["
                + "{\"id\":1,\"name\":\"Milhar\",\"prefix\":\"M\",\"value\":4000,\"active\":1,\"rules\":" + RULES_M + "},"
                + "{\"id\":9,\"name\":\"Duque de grupo comb.\",\"prefix\":\"DGC\",\"value\":18,\"active\":1,\"rules\":" + RULES_DGC + "}],"
                + "\"bet_variations\":[{\"prefix\":\"M\",\"value\":5000}],"
                + "\"quoted_hunches\":[{\"hunch\":\"2580\",\"prefix\":\"M\",\"value\":50}]}");
        DataSource.BetTypes = u.BetTypes;
        DataSource.BetVariations = u.BetVariations;
        DataSource.QuotedHunches = u.QuotedHunches;
    }

    /**
     * Each bet is set, then closed, before it is added, so the part holds finished bet strings.
     */
    private static TicketPartInfo part(String prefix, String prizes, boolean perBet, float value, String... bets) {
        TicketPartInfo p = new TicketPartInfo();
        p.BetType = DataSource.getBetTypeByPrefix(prefix);
        p.Prizes = prizes;
        p.IsPerBet = perBet;
        p.Value = value;
        p.Bets = new ArrayList<>();
        for (String b : bets) {
            BetString bs = new BetString();
            bs.setRules(p.BetType.Rules);
            bs.setString(b);
            bs.close();
            p.Bets.add(bs);
        }
        return p;
    }

    @Test
    public void valueIsTheStakeOnceOrPerBet() {
        // With a single stake, the value is 2 + Value2 1 = 3. Per bet, each of the three bets
        // costs 3, so 9.
        TicketPartInfo p = part("M", "1", false, 2, "1234", "5678", "9012");
        p.Value2 = 1;
        assertEquals(3f, p.getBetValue(), 0.001);
        p.IsPerBet = true;
        assertEquals(9f, p.getBetValue(), 0.001);
    }

    @Test
    public void prizeFollowsPrizesBetsQuotesAndCombinations() {
        // 4000 × 2 = 8000. Split over two bets: 8000 / 2 = 4000. Under the variation: 5000 × 2 / 5
        // = 2000. Quoted at 50: 8000 × 50% = 4000.
        assertEquals(8000f, part("M", "1", true, 2, "1234").calcPrize(), 0.01);
        // a total stake over two bets pays half
        assertEquals(4000f, part("M", "1", false, 2, "1234", "5678").calcPrize(), 0.01);
        // prizes 1 to 5 use the bet variation's prize, split over the five
        assertEquals(2000f, part("M", "1e2e3e4e5", true, 2, "1234").calcPrize(), 0.01);
        // a quoted hunch pays its percentage
        assertEquals(4000f, part("M", "1", true, 2, "2580").calcPrize(), 0.01);
        // four groups combined two by two make six duques
        assertEquals(18f * 12 / 6, part("DGC", "1", true, 12, "01020304").calcPrize(), 0.01);
        // The highest prize listed in "1e3e5" is 5.
        assertEquals(5, part("M", "1e3e5", true, 1, "1234").getMaxPrize());
    }

    @Test
    public void aWonPartPaysWhatTheServerReturned() {
        TicketPartInfo p = part("M", "1", true, 2, "1234");
        p.Status = TicketPartInfo.TicketPartStatus.WON;
        p.Return = 7999.5f;
        // The computed prize would have been 8000, but a WON part pays its server return of 7999.5
        // instead.
        assertEquals(7999.5f, p.calcPrize(), 0.01);
    }
}
