/*
 * Tests the PED adapter and its helper utilities against the pay kernel, which setUp starts before
 * calling the adapter's init and tearDown destroys after each test. Each test pins down either a
 * computed value (padding lengths, key check values, DUKPT KSN steps, a PIN block result) or the
 * numeric error code an operation fails with. assertFails turns those error codes into assertions
 * by matching the start of the SPPedException message. The PIN-entry test runs a second thread
 * that keeps cancelling until the blocked entry call returns.
 */
package sunmi.paylib.adapter.spiped;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sunmi.paylib.SunmiPayKernel;
import sunmi.paylib.adapter.bean.ECheckModeSP;
import sunmi.paylib.adapter.bean.EPedKeyTypeSP;
import sunmi.paylib.adapter.exception.SPPedException;
import sunmi.paylib.adapter.utils.ByteUtil;

/** PED adapter rules, through the pay kernel stand-in where the adapter calls the kernel. */
@RunWith(RobolectricTestRunner.class)
public class SPIPedTest {
    /**
     * A 16-byte double-length key used for every key write in these tests.
     */
    private static final byte[] KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    /**
     * getInstance gives the same adapter object to every test, so setUp calls init on it again
     * each time.
     */
    private final SPIPed ped = SPIPed.getInstance();

    @Before
    public void setUp() {
        SunmiPayKernel.getInstance().initPaySDK(RuntimeEnvironment.getApplication(), null);
        ped.init();
    }

    @After
    public void tearDown() {
        SunmiPayKernel.getInstance().destroy();
    }

    @Test
    public void pinBlockAndPaddingRules() throws Exception {
        // A 16-byte block whose second half is all zero comes back as its first 8 bytes. A block
        // with a nonzero byte in that half is returned as the very same array (assertSame), not as
        // a copy.
        byte[] half = hex("1122334455667788" + "0000000000000000");
        assertArrayEquals(hex("1122334455667788"), PedUtil.processPinBlock(half));
        byte[] full = hex("1122334455667788" + "0000000000000001");
        assertSame(full, PedUtil.processPinBlock(full));
        // Format 0 drops the 4 leading bytes, so 16 bytes become 12, and format 0x01 hands back
        // the input object. Format 0x02 with a 15-byte buffer fails with -1.
        byte[] in = hex("00000000" + "1122334455667788AABBCCDD");
        assertArrayEquals(hex("1122334455667788AABBCCDD"), PedUtil.processPinBlockFormatOfDataIn((byte) 0, in));
        assertSame(in, PedUtil.processPinBlockFormatOfDataIn((byte) 0x01, in));
        assertFails(() -> PedUtil.processPinBlockFormatOfDataIn((byte) 0x02, new byte[15]), -1);
        // Padding rounds up to the next multiple: 13 bytes become 16, and 20 bytes become 32.
        assertEquals(16, PedUtil.paddingMultipleBy8(new byte[13]).length);
        assertEquals(32, PedUtil.paddingMultipleBy16(new byte[20]).length);
        // The two inputs differ only at offsets 5 to 7, where "B1A" needs mapping and "B2A" does
        // not.
        assertTrue(PedUtil.isNeedMapping("xxxxxB1Axxxxxxxx".getBytes()));
        assertFalse(PedUtil.isNeedMapping("xxxxxB2Axxxxxxxx".getBytes()));
        // processType returns its results through one-element arrays: input 6 writes type 3 and
        // sets decrypt to true, and input 8 fails with -1.
        int[] type = new int[1];
        boolean[] decrypt = {false};
        PedUtil.processType(type, decrypt, 6);
        assertEquals(3, type[0]);
        assertTrue(decrypt[0]);
        assertFails(() -> PedUtil.processType(new int[1], new boolean[1], 8), -1);
    }

    @Test
    public void keyCheckValueDecidesWhetherAKeyIsStored() throws Exception {
        // The TDK goes to index 3 under TMK 0, checked against a 3-byte KCV, and getKcvSP later
        // returns the full 8-byte value that begins with those bytes.
        ped.writeKeySP(EPedKeyTypeSP.TMK, (byte) 0, EPedKeyTypeSP.TDK, (byte) 3, KEY,
                ECheckModeSP.KCV_ENCRYPT_0, hex("08D7B4"));
        assertArrayEquals(hex("08D7B4FB629D0885"),
                ped.getKcvSP(EPedKeyTypeSP.TDK, (byte) 3, (byte) 1, null));
        // A KCV of zeros does not match the key, so the write fails with -6.
        assertFails(() -> ped.writeKeySP(EPedKeyTypeSP.TMK, (byte) 0, EPedKeyTypeSP.TDK, (byte) 4, KEY,
                ECheckModeSP.KCV_ENCRYPT_0, hex("000000")), -6);
        // MAC check buffer: [len][input][MAC type][check length][check]; a length past the end is refused
        assertFails(() -> ped.writeKeySP(EPedKeyTypeSP.TMK, (byte) 0, EPedKeyTypeSP.TDK, (byte) 4, KEY,
                ECheckModeSP.KCV_MAC_INPUT_DATA, hex("0511223344")), -1);
        // Key index 100 fails with -1 even when no check is asked for.
        assertFails(() -> ped.writeKeySP(EPedKeyTypeSP.TMK, (byte) 0, EPedKeyTypeSP.TDK, (byte) 100, KEY,
                ECheckModeSP.KCV_NONE, null), -1);

        byte[] data = hex("4E6F772069732074");
        // Feeding the output of mode 3 into mode 2 with the same key index must return the
        // original 8 bytes.
        byte[] enc = ped.calcDesSP((byte) 3, null, data, (byte) 3);
        assertArrayEquals(data, ped.calcDesSP((byte) 3, null, enc, (byte) 2));
    }

    @Test
    public void dukptPinKeyAndKsnSteps() throws Exception {
        // The TIK is written to slot 5 with a 10-byte KSN whose counter starts at zero.
        ped.writeTIKSP((byte) 5, (byte) 0, hex("6AC292FAA1315B4D858AB3A3D7D5933A"),
                hex("FFFF9876543210E00000"), ECheckModeSP.KCV_NONE, null);
        // format 0x20 leaves the KSN, format 0x00 steps it first
        assertEquals(0, PinBlockImp.getInstance().processDPKPTPinBlockFormat((byte) 0x20, 5));
        assertEquals("FFFF9876543210E00000", ByteUtil.bytes2HexStr(ped.getDUKPTKsnSP((byte) 5)));
        assertEquals(0, PinBlockImp.getInstance().processDPKPTPinBlockFormat((byte) 0x00, 5));
        // The step raised the counter from ...E00000 to ...E00001.
        assertEquals("FFFF9876543210E00001", ByteUtil.bytes2HexStr(ped.getDUKPTKsnSP((byte) 5)));
        // key variant 2 is the PIN key; mode 1 encrypts in ECB: ANSI X9.24 PIN 1234, PAN 4012345678909
        assertEquals("1B9C1845EB993A7A", ByteUtil.bytes2HexStr(
                ped.calcDUKPTDataSP((byte) 5, (byte) 2, null, hex("041274EDCBA9876F"), (byte) 1).getResultSP()));
    }

    @Test
    public void pinEntryEndsInTimeoutOrCancel() throws Exception {
        // With no keys pressed, the short timeout value of 50 ends the entry with -12.
        assertFails(() -> ped.getPinBlockSP((byte) 1, "4,6", new byte[16], (byte) 0, 50), -12);
        // Set once the long entry below has returned, so the cancelling thread stops looping.
        AtomicBoolean ended = new AtomicBoolean();
        Thread canceller = new Thread(() -> {
            try {
                while (!ended.get()) { // a cancel before the entry starts does nothing, so repeat it
                    Thread.sleep(100);
                    ped.cancelInputSP();
                }
            } catch (Exception ignored) {
            }
        });
        canceller.start();
        // The 60000 timeout is far longer than the 100 ms cancel loop, so the entry ends with the
        // cancel code -11 and not the timeout code.
        assertFails(() -> ped.getPinBlockSP((byte) 1, "4", new byte[16], (byte) 0, 60000), -11);
        ended.set(true);
        // After onRecycle, the adapter refuses setKeyboardRandomSP with -13.
        ped.onRecycle();
        assertFails(() -> ped.setKeyboardRandomSP(true), -13);
    }

    /**
     * A Runnable-like type whose run may throw checked exceptions, so that lambdas calling the
     * adapter can be passed to assertFails.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws SPPedException with a message starting "PED error <code>".
     * A normal return fails the test, and any other exception propagates out of the test.
     */
    private static void assertFails(Call call, int code) throws Exception {
        try {
            call.run();
            fail("expected PED error " + code);
        } catch (SPPedException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("PED error " + code));
        }
    }

    /**
     * Turns each pair of hex digits into one byte; a trailing odd character is dropped because the
     * length is halved with integer division.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
