/*
 * Formats a Bundle as text, one key=value pair per key in sorted order.
 */
package sunmi.paylib.adapter.utils;

import android.os.Bundle;

import java.util.TreeSet;

/**
 * General helpers.
 */
public class GUtil {

    private GUtil() {
    }

    /** The bundle as "{key=value, ...}" in key order, byte arrays in hex. */
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        // Sorting keeps the text stable whatever order the Bundle stores its keys in; b=[0x0A] and
        // a=1 give "{a=1, b=0A}".
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            // Anything past the opening brace means a pair is already written. An empty bundle
            // gives "{}".
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=')
                    .append(value instanceof byte[] ? ByteUtil.bytes2HexStr((byte[]) value) : value);
        }
        return sb.append('}').toString();
    }
}
