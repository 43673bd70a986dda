package sunmi.paylib.adapter.utils;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /** Upper-case hex of the bytes, two digits each; "" for null. */
    public static String bytes2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b & 0xFF gives 0..255, so the byte -96 prints as "A0".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
