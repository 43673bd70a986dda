package bribevan;

public class StringUtils {

    /**
     * Returns a new builder already holding s, so callers can keep appending to it.
     */
    public static StringBuilder newStringBuilder(String s) {
        StringBuilder s2 = new StringBuilder();
        s2.append(s);
        return s2;
    }

}
