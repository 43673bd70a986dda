/*
 * Unit tests of BetRules.fromJson and of how a BetString built on those rules accepts or refuses
 * each typed digit. A helper builds the string with a chosen repeat setting, and another asserts
 * that a digit throws BetStringException.
 */
package com.lanvitix.jb_clube.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The rules a bet string is typed against, as the server sends them. */
public class BetRulesTest {

    private static BetString betString(String rulesJson, boolean repeatAllowed) throws Exception {
        BetRules r = BetRules.fromJson(rulesJson);
        // The repeat flag is set after parsing, so each test picks it whatever the JSON says.
        r.InHunchRepeatingAllowed = repeatAllowed;
        BetString bs = new BetString();
        bs.setRules(r);
        return bs;
    }

    private static void refused(BetString bs, String digit) {
        try {
            bs.addDigit(digit);
            // The test fails here when a digit it expects to be refused goes through; the message
            // shows the raw string so far.
            fail("digit " + digit + " accepted: " + bs.getRaw());
        } catch (BetString.BetStringException expected) {
        }
    }

    @Test
    public void parsesTheServersRules() throws Exception {
        BetRules r = BetRules.fromJson("{\"group_size\":2,\"min_group_size\":2,\"max_group_size\":2,\"min_groups\":2,"
                + "\"max_groups\":2,\"is_group_bet\":1,\"is_free\":0,\"fixed_prizes\":[],\"amounts\":3,\"min_bet_strings\":1,"
                + "\"max_bet_strings\":10,\"min_prizes\":2,\"possible_prizes\":[1,2,3,4,5]}");
        assertEquals(2, r.GroupSize);
        // min_groups and max_groups are both 2 in the JSON, so the two parsed values must be
        // equal.
        assertTrue(r.MinGroups.equals(r.MaxGroups));
        assertTrue(r.IsGroupBet);
        assertEquals(3, r.Amounts);
        assertEquals(2, r.MinPrizes);
        assertEquals(10, r.MaxBetStrings);
        assertTrue(r.FixedPrizes.isEmpty());
        assertEquals(Integer.valueOf(5), r.PossiblePrizes.get(r.PossiblePrizes.size() - 1));
    }

    @Test
    public void groupBetTakesGroups01To25AndClosesWhenFull() throws Exception {
        BetString bs = betString("{\"group_size\":2,\"min_group_size\":2,\"max_groups\":2,\"is_group_bet\":1}", true);
        // The trace runs: "3" cannot start a group up to 25; "2", "5" make 25; "6" is refused
        // since 26 is over 25; "0" is accepted and then "0" again is refused, since 00 is not a
        // group. "1" makes 01 and returns false because max_groups 2 is now filled.
        refused(bs, "3");
        assertTrue(bs.addDigit("2"));
        refused(bs, "6");
        assertTrue(bs.addDigit("5"));
        assertTrue(bs.addDigit("0"));
        refused(bs, "0");
        assertFalse(bs.addDigit("1"));
        assertEquals("25-01", bs.getFormatted());
        assertEquals(Integer.valueOf(2), bs.getGroupCount());
    }

    @Test
    public void aGroupTypedTwiceIsRefusedWhereRepeatsAreNotAllowed() throws Exception {
        BetString bs = betString("{\"group_size\":2,\"min_group_size\":2,\"max_groups\":3}", false);
        // These five digits build 12-34-1. A "2" would repeat group 12 and is refused, while "5"
        // completes 15.
        for (String d : new String[]{"1", "2", "3", "4", "1"})
            bs.addDigit(d);
        refused(bs, "2");
        bs.addDigit("5");
        assertEquals("12-34-15", bs.getFormatted());
    }
}
