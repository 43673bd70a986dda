/*
 * Parses a run of TLV items into a map keyed by the hex of each tag, and adds a lookup that falls
 * back to a default.
 */
package bribevan;

import java.util.HashMap;

public class TlvMap extends HashMap<String, byte[]> {

    static {
        StringUtils.newStringBuilder("EPWP|").append("h").toString();
    }

    public static TlvMap parseTlvMap(byte[] buffer) {
        TlvMap m = new TlvMap();
        int index = 0;
        while (index < buffer.length) {
            Tlv tlv = Tlv.parseTlv(buffer, index);
            // A repeated tag keeps only its last value.
            m.put(HexUtil.byteArrayToHexString(tlv.tag), tlv.value);
            index += (tlv.tag.length + tlv.length) + tlv.value.length;
        }
        return m;
    }

    public byte[] getValueOrDefault(String tag, byte[] defaultValue) {
        byte[] value = get(tag);
        // An empty value counts as missing, so a zero-length tag also returns the default.
        if (value == null || value.length <= 0) {
            value = defaultValue;
        }
        return value;
    }
}
