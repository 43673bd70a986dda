/*
 * Exercises Tlv, TlvMap and HexUtil on hand-built hex buffers. It then feeds an E0 list holding
 * one E1 entry to CapkManager.parseCapks and checks that each field comes back as hex text.
 */
package bribevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** BER-TLV parsing, hex/BCD conversion and the CAPK list the EMV client reads from TLVs. */
@RunWith(RobolectricTestRunner.class)
public class TlvHexTest {

    @Test
    public void tlvReadsMultiByteTagsAndLongLengths() {
        // Tag DF8117 (three bytes), long-form length 81 82 (130 bytes).
        byte[] value = new byte[130];
        // A non-zero last byte shows that the parse reads all 130 value bytes, not a shorter run.
        value[129] = 7;
        byte[] buffer = new byte[5 + 130];
        System.arraycopy(HexUtil.hexStringToByteArray("DF81178182"), 0, buffer, 0, 5);
        System.arraycopy(value, 0, buffer, 5, 130);
        Tlv tlv = Tlv.parseTlv(buffer, 0);
        assertEquals("DF8117", HexUtil.byteArrayToHexString(tlv.tag));
        // The asserted 2 matches the two bytes of the length field, 81 82, not the 130-byte value.
        assertEquals(2, tlv.length);
        assertArrayEquals(value, tlv.value);

        TlvMap map = TlvMap.parseTlvMap(HexUtil.hexStringToByteArray("9A032612319F2100"));
        assertArrayEquals(new byte[]{0x26, 0x12, 0x31}, map.get("9A"));
        // 9F21 has length 00, and reading it gives back the default null.
        assertNull(map.getValueOrDefault("9F21", null));
        // The buffer holds two entries: 5A with 12 34, then 9F02 with 01 00.
        assertEquals(2, Tlv.parseTlvList(HexUtil.hexStringToByteArray("5A0212349F02020100")).size());
    }

    @Test
    public void hexAndBcdConversions() {
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, HexUtil.hexStringToByteArray("0aFF"));
        assertEquals("0AFF", HexUtil.byteArrayToHexString(new byte[]{0x0A, (byte) 0xFF}));
        // Offset 1 and length 3 read 12 34 56, giving 123456; byte 0 is skipped.
        assertEquals(123456L, HexUtil.byteArrayToBcd(new byte[]{0, 0x12, 0x34, 0x56}, 1, 3));
        assertEquals(256, HexUtil.byteArrayToInt(new byte[]{1, 0}));
        // Characters 2 to 4, end exclusive, are "CD", and they are replaced by "xy".
        assertEquals("ABxyEF", HexUtil.replaceRange(2, 4, "ABCDEF", "xy"));
    }

    @Test
    public void capkListIsReadFromItsTlvs() {
        String key = "DFCA0005A000000003" + "DFCA010192" + "DFCA0203C0FFEE" + "DFCA030103" + "DFCA0402ABCD";
        // Lengths count bytes: the key TLVs total 32 bytes (hex 20) and the entry 34 (hex 22),
        // both short-form.
        String entry = "E1" + String.format("%02X", key.length() / 2) + key;
        String list = "E0" + String.format("%02X", entry.length() / 2) + entry;

        CapkManager manager = new CapkManager(RuntimeEnvironment.getApplication(), null);
        List<CapkEntry> entries = manager.parseCapks(HexUtil.hexStringToByteArray(list));
        assertEquals(1, entries.size());
        CapkEntry capk = entries.get(0);
        assertEquals("A000000003", capk.rid);
        assertEquals("92", capk.index);
        assertEquals("C0FFEE", capk.modulus);
        assertEquals("03", capk.exponent);
        assertEquals("ABCD", capk.checksum);
    }
}
