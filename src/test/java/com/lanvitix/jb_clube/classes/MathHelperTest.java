/*
 * Tests of MathHelper's digit counting and of how many distinct milhares or centenas a combined
 * bet's digits can make. The index helper turns a bet into the table key that the divider lookups
 * take.
 */
package com.lanvitix.jb_clube.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Digit counts of a combined bet and how many milhares/centenas its digits make. */
public class MathHelperTest {

    private static String index(String raw) {
        // The key is the digit count and the per-digit counts. For "5567" it is "4:211": four
        // digits, 5 twice, 6 once and 7 once.
        return MathHelper.getTableIndexString(raw.length(), new ArrayList<>(Arrays.asList(MathHelper.countGroups(raw))));
    }

    @Test
    public void countsEachDigitAndTheHighestRepeat() {
        // In "1121-3" the digit 1 appears three times and 2 and 3 once each, and the "-" is not
        // counted, so the highest repeat is 3.
        Integer[] c = MathHelper.countGroups("1121-3");
        assertArrayEquals(new Integer[]{0, 3, 1, 1, 0, 0, 0, 0, 0, 0}, c);
        assertEquals(3, MathHelper.getHigherCount(c));
        assertEquals("4:211", index("5567"));
    }

    @Test
    public void dividersCountTheDistinctNumbersTheDigitsMake() {
        // 1234 makes 4! = 24 milhares, 1123 makes 24/2 = 12, 1122 makes 24/(2·2) = 6, and 7777
        // makes only 1. From five digits, 12345 makes 5·4·3·2 = 120.
        assertEquals(24, MathHelper.getMilharDivider(index("1234")));
        assertEquals(12, MathHelper.getMilharDivider(index("1123")));
        assertEquals(6, MathHelper.getMilharDivider(index("1122")));
        assertEquals(1, MathHelper.getMilharDivider(index("7777")));
        assertEquals(120, MathHelper.getMilharDivider(index("12345")));
        // The centenas from 1123 are 3 (from 1,1,2) + 3 (from 1,1,3) + 6 (from 1,2,3) = 12.
        assertEquals(12, MathHelper.getCentenaDivider(index("1123")));
        assertEquals(1, MathHelper.getCentenaDivider(index("999")));
        assertEquals(10, MathHelper.combination(5, 3));
    }
}
