/*
 * Returns a new StringBuilder already holding the given string, ready for chained appends.
 */
package bribevan;

public class StringUtils {

    public static StringBuilder newStringBuilder(String s) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        return sb;
    }

}
