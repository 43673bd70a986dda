/*
 * Decodes a fixed-layout record: the kind at byte 0, the amount from six bytes at offset 2, and a
 * two-byte sequence at offset 14 as hex. A TLV then starts at offset 20, and its value holds the
 * date and time tags.
 */
package bribevan;

import java.util.Arrays;

public class TransactionRecord implements Record {
    public long amount;
    public long kind;
    public String sequenceHex;
    public byte[] transactionDate;
    public byte[] transactionTime;

    public static TransactionRecord parseRecord(byte[] b) {
        TransactionRecord instance = new TransactionRecord();
        // Masking with 255 keeps the kind unsigned, so 0xFF gives 255 rather than -1.
        instance.kind = (long) (b[0] & 255);
        StringUtils.newStringBuilder("").append(b[1]).toString();
        instance.amount = HexUtil.byteArrayToBcd(b, 2, 6);
        HexUtil.byteArrayToBcd(b, 8, 6);
        instance.sequenceHex = HexUtil.byteArrayToHexString(b, 14, 2);
        Arrays.copyOfRange(b, 16, 20);
        TlvMap values = TlvMap.parseTlvMap(Tlv.parseTlv(b, 20).value);
        // tags 9A and 9F21
        instance.transactionDate = values.getValueOrDefault(String.format("%X", Integer.valueOf(154)), null);
        instance.transactionTime = values.getValueOrDefault(String.format("%X", Integer.valueOf(40737)), null);
        return instance;
    }
}
