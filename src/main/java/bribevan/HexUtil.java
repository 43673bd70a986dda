/*
 * Static conversions between byte arrays, uppercase hex text, packed two-digit decimal and
 * unsigned big-endian integers, plus a size-capped file reader; KernelTlvBundle uses the
 * conversions on tag values and CardDataStore uses read for its slot files.
 */
package bribevan;

import java.io.File;
import java.io.FileInputStream;

public class HexUtil {
    public static String replaceRange(int start, int end, String original, String replace){
        StringBuilder str=new StringBuilder(original);
        str.replace(start, end, replace);
        return str.toString();
    }

    public static long byteArrayToBcd(byte[] bytes, int offset, int length) {
        long result = 0;
        // Each byte adds two decimal digits, high nibble first: {0x00, 0x50, 0x00} gives 0, then
        // 50, then 5000.
        for (int i = offset; i < offset + length; i++) {
            result *= 100;
            result += ((bytes[i] & 0xF0) >> 4) * 10 + (bytes[i] & 0x0F);
        }
        return result;
    }

    public static String byteArrayToHexString(byte[] data) {
        if (data == null) return "null";
        return byteArrayToHexString(data, 0, data.length);
    }

    public static int byteArrayToInt(byte[] b) {
        int ret = 0;
        // Big-endian and unsigned per byte: {0x01, 0x00} gives 256; an empty array gives 0, and
        // past four bytes only the low 32 bits survive.
        for (int o : b) {
            ret *= 256;
            ret += (o & 0xFF);
        }
        return ret;
    }

    public static byte[] hexStringToByteArray(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        // Expects an even length: "013C" becomes {0x01, 0x3C}.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte)((Character.digit(str.charAt(i), 16) << 4)
                + Character.digit(str.charAt(i+1), 16));
        }
        return data;
    }

    // Returns null when the file is larger than maxSize or cannot be read
    public static byte[] read(File file, int maxSize) {

        if (file.length() > maxSize) {
            return null;
        }
        // The cast cannot truncate because the length was just checked against maxSize.
        byte[] bytes = new byte[(int) file.length()];


        try (FileInputStream is = new FileInputStream(file)) {

            if (is.read(bytes) == -1) {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
        return bytes;
    }

    public static String byteArrayToHexString(byte[] data, int length) {
        return byteArrayToHexString(data, 0, length);
    }

    public static String byteArrayToHexString(byte[] data, int offset, int length) {
        StringBuilder str = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // %02X prints a negative byte as its unsigned value, so (byte) 0x9F becomes "9F".
            str.append(String.format("%02X", data[i]));
        }
        return str.toString();
    }
}
