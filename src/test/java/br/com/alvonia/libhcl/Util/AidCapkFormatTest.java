/*
 * Checks that AIDFormat and CAPKFormat turn fixed-width text records into AID and CAPK objects.
 * Each test builds its record by joining field strings, with pad filling fields to their widths.
 * The AID test checks the parsed fields, the derived contactless capability, TTQ and reader bytes,
 * and how BuildMcTRM treats a Maestro AID. The CAPK test checks the packed key bytes with the
 * checksum status set and unset.
 */
package br.com.alvonia.libhcl.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The fixed-width AID and CAPK table records of the contactless library. */
@RunWith(RobolectricTestRunner.class)
public class AidCapkFormatTest {

    /**
     * Appends c until width is reached; a string already that long or longer is returned
     * unchanged.
     */
    private static String pad(String s, char c, int width) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < width) {
            b.append(c);
        }
        return b.toString();
    }

    /** A 284-character AID record (no contactless block), kernel '2', terminal capabilities E0F8C8. */
    private static String aidRecord() {
        String r = "00000000" + "07" + pad("A0000000041010", '0', 32) + "01" + pad("MASTERCARD", ' ', 16)
                + "03" + "0002" + "00000000" + "076" + "986" + "2" + pad("MERCHANT", ' ', 15) + "5999"
                + "TERM0001" + "E0F8C8" + "6000F0A001" + "22" + "0000000000" + "0000000000" + "0000000000"
                + "00001388" + "0" + "1" + "2" + "00002710" + "00001388" + "00001388" + "0002" + "0"
                + pad("", '0', 40) + pad("", '0', 16) + "0" + pad("", '0', 22) + "1" + pad("", '0', 8);
        // Guards the concatenation, since a wrong field width would shift every later field the
        // parser reads.
        assertEquals(284, r.length());
        return r;
    }

    @Test
    public void shortAidRecordDerivesItsContactlessValues() {
        AIDFormat format = new AIDFormat();
        AID aid = format.getFormatedAID(aidRecord());
        // Only the first seven bytes, the 14 hex digits of the AID, are compared.
        assertArrayEquals(new byte[]{(byte) 0xA0, 0, 0, 0, 4, 0x10, 0x10}, Arrays.copyOf(aid.pbAID, 7));
        assertEquals(2, aid.emv.pbTraCurExp[0]);
        assertEquals('2', aid.bKernel);
        // Contactless capabilities are the contact ones less bits 0x80 and 0x10 (the same array).
        assertEquals(0x68, aid.emv.pbTerCapCtl[1] & 0xFF);
        // Worked value: the second byte F8 with 0x80 and 0x10 cleared gives 0x68.
        assertEquals(0x68, aid.emv.pbTerCap[1] & 0xFF);
        assertArrayEquals(new byte[]{0x37, 0x00, 0x40, 0x00}, format.buildTTQ(aid));
        assertArrayEquals(new byte[]{(byte) 0xD8, (byte) 0xE0, 0, 0}, format.buildEnhCtlReaCap(aid));
        // Bit 0x20 of the first capability byte, except for the Maestro and MC AIDs.
        assertEquals(0x20, format.BuildMcTRM(aid)[0] & 0x20);
        // The copy differs only in its AID digits, so only that can change the bit.
        AID maestro = format.getFormatedAID(aidRecord().replace("A0000000041010", "A0000000043060"));
        assertEquals(0, format.BuildMcTRM(maestro)[0] & 0x20);
    }

    @Test
    public void capkRecordPacksKeyFieldsWithChecksum() {
        String modulus = "0123456789ABCDEF0123456789ABCDEF";
        String head = "00000000" + "A000000004" + "F1" + "00" + "3" + "010001" + "016" + modulus;
        String checksum = "1122334455667788990011223344556677889900";
        String record = pad(head, '0', 528) + "1" + checksum;

        CAPK capk = new CAPKFormat().getFormatedCAPK(record);
        // RID 5, index 1, modulus length 1, modulus 16, exponent length 1, exponent 3 and checksum
        // 20 make 47 bytes.
        assertEquals(5 + 1 + 1 + 16 + 1 + 3 + 20, capk.CAPKLen);
        byte[] expected = new byte[capk.CAPKLen];
        int at = 0;
        // The decimal "016" is expected as the byte 0x10 before the modulus, and the exponent's
        // "3" as 0x03 before the exponent.
        for (String hex : new String[]{"A000000004", "F1", "10", modulus, "03", "010001", checksum}) {
            byte[] b = br.com.alvonia.libhcl.Utils.hexStringToByteArray(hex);
            System.arraycopy(b, 0, expected, at, b.length);
            at += b.length;
        }
        assertArrayEquals(expected, Arrays.copyOf(capk.CAPK, capk.CAPKLen));

        // Checksum status '0': no checksum is copied, the 20 bytes stay reserved.
        CAPK unchecked = new CAPKFormat().getFormatedCAPK(pad(head, '0', 528) + "0" + checksum);
        assertEquals(capk.CAPKLen, unchecked.CAPKLen);
        assertArrayEquals(new byte[20], Arrays.copyOfRange(unchecked.CAPK, capk.CAPKLen - 20, capk.CAPKLen));
    }
}
