package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Counting for the combined bets (MM, MCC, CC): how often each digit occurs in a bet, and how many
 * different milhares (4 digits) or centenas (3 digits) those digits make.
 */
public class MathHelper {

    /** Occurrences of each digit 0-9 in raw, indexed by the digit; other characters are skipped. */
    public static Integer[] countGroups(String raw) {
        Integer[] count = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (raw != null)
            for (char c : raw.toCharArray())
                if (c >= '0' && c <= '9')
                    count[c - '0']++;
        return count;
    }

    public static int getHigherCount(Integer[] counts) {
        int max = 0;
        for (Integer c : counts)
            if (c != null && c > max)
                max = c;
        return max;
    }

    /**
     * The key of a digit pattern: the length, ":" and the non-zero counts from high to low, so
     * "1123" and "5567" both give "4:211".
     */
    public static String getTableIndexString(int length, ArrayList<Integer> counts) {
        ArrayList<Integer> c = new ArrayList<>();
        // Null and zero counts are dropped before sorting, so the order of the digits does not
        // change the key.
        for (Integer i : counts)
            if (i != null && i > 0)
                c.add(i);
        Collections.sort(c, Collections.reverseOrder());
        StringBuilder sb = new StringBuilder().append(length).append(':');
        for (Integer i : c)
            sb.append(i);
        return sb.toString();
    }

    /** How many different 4-digit numbers the pattern's digits make (at least 1). */
    public static int getMilharDivider(String tableIndex) {
        // For "4:211" this is 4!/2! = 12.
        return Math.max(1, arrangements(tableIndex, 4));
    }

    /** How many different 3-digit numbers the pattern's digits make (at least 1). */
    public static int getCentenaDivider(String tableIndex) {
        // For "4:211" this is 12. "2:2" has too few digits and gives 0, which is returned as 1.
        return Math.max(1, arrangements(tableIndex, 3));
    }

    public static int combination(int n, int k) {
        if (k < 0 || k > n)
            return 0;
        long r = 1;
        for (int i = 1; i <= k; i++)
            r = r * (n - k + i) / i;
        return (int) r;
    }

    /** Distinct ordered picks of k digits from the multiset described by tableIndex. */
    private static int arrangements(String tableIndex, int k) {
        // Each count is one character, so every count must be at most 9.
        String counts = tableIndex.substring(tableIndex.indexOf(':') + 1);
        int[] m = new int[counts.length()];
        for (int i = 0; i < m.length; i++)
            m[i] = counts.charAt(i) - '0';
        return (int) arrange(m, 0, k);
    }

    // sum over the ways to take c copies of digit i of C(k, c) * arrangements of the rest
    private static long arrange(int[] m, int i, int k) {
        // Picking zero digits counts as one way. Running out of digits with picks left gives 0.
        if (k == 0)
            return 1;
        if (i == m.length)
            return 0;
        long total = 0;
        for (int c = 0; c <= Math.min(m[i], k); c++)
            total += combination(k, c) * arrange(m, i + 1, k - c);
        return total;
    }
}
