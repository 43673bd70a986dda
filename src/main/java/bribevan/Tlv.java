/*
 * Parses tag-length-value items from a byte array. parseTlv reads one item at a given offset into
 * tag bytes, a count of length bytes and a copied value. parseTlvList and TlvMap.parseTlvMap walk
 * a buffer by adding those three sizes to step to the next item.
 */
package bribevan;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tlv {
    /**
     * Counts the bytes the length field occupies, not the value's length: 1 in short form, and 1
     * plus the count of extra bytes in long form.
     */
    public int length;
    public byte[] tag;
    public byte[] value;

    public static Tlv parseTlv(byte[] buffer, int bufferIndex) {
        Tlv tlv = new Tlv();
        int index = bufferIndex;
        Log.d("getTLV", HexUtil.byteArrayToHexString(buffer) + " index: " + bufferIndex);
        int index2 = index + 1;
        // multi-byte tag: following bytes continue while bit 8 is set
        if ((buffer[index] & 31) == 31) {
            // For tag 9F 21, 0x9F & 31 is 31, so the loop steps to 0x21. Bit 8 of 0x21 is clear,
            // so the tag is two bytes.
            do {
                index = index2;
                index2 = index + 1;
            } while ((buffer[index] & 128) != 0);
        }
        index = index2;
        tlv.tag = Arrays.copyOfRange(buffer, bufferIndex, index);
        int lengthIndex = bufferIndex + tlv.tag.length;
        // A Java byte is signed, so 0x81 arrives as -127. The bit-128 test still works on it, and
        // short-form lengths 0 to 127 pass through unchanged.
        int valueLength = buffer[lengthIndex];
        tlv.length = 1;
        // long form: the low nibble gives the number of length bytes that follow
        if ((valueLength & 128) != 0) {
            tlv.length = (valueLength & 15) + 1;
            valueLength = 0;
            int index3 = lengthIndex + 1;
            int i = 1;
            // Example: the bytes 81 C8 give a length field of 2 bytes and a value length of 0xC8 =
            // 200.
            while (i < tlv.length) {
                valueLength = (valueLength * 256) + (buffer[index3] & 255);
                i++;
                index3++;
            }
        }
        int index5 = lengthIndex + tlv.length;
        // Arrays.copyOfRange pads with zeros when the declared length runs past the buffer, so
        // value.length always equals the declared length. A value start beyond the buffer throws.
        tlv.value = Arrays.copyOfRange(buffer, index5, index5 + valueLength);
        return tlv;
    }

    public static List<Tlv> parseTlvList(byte[] buffer) {
        List<Tlv> tlvList = new ArrayList();
        int index = 0;
        // An empty buffer returns an empty list.
        while (index < buffer.length) {
            Tlv tlv = parseTlv(buffer, index);
            tlvList.add(tlv);
            index += (tlv.tag.length + tlv.length) + tlv.value.length;
        }
        return tlvList;
    }
}
