/*
 * Parses one fixed-column application record string into an AID and derives small byte arrays from
 * it. getFormatedAID cuts the string at hard-coded character offsets, decoding hex fields with
 * Utils.hexStringToByteArray and keeping text fields as their character bytes. It then fills the
 * contactless fields either from the record's tail or, for short records, from the contact fields.
 * BuildMcTRM, buildEnhCtlReaCap and buildTTQ each start from a fixed byte pattern and set bits
 * from pbTerCapCtl, pbTerCap, pbSupVerPor, pbPayWavTTQ, pbSupProIssScrCtl and bKernel. They
 * therefore expect an AID that getFormatedAID produced; BuildMcTRM also reads pbAID, which is null
 * on a fresh AID.
 */
package br.com.alvonia.libhcl.Util;

import br.com.alvonia.libhcl.Utils;

import java.util.Arrays;

public class AIDFormat {

    // true when at least one byte is non-zero
    private boolean valid(byte[] b) {
        // Counts zero bytes. An empty array gives count 0, which is not below length 0, so it
        // counts as invalid.
        int count = 0;
        for(int i = 0; i < b.length; i++) {
            if (b[i] == 0x00)
                count++;
        }
        return (count < b.length);
    }

    /**
     * Returns an 8-byte array in which only the first three bytes carry bits; the remaining five
     * stay zero.
     */
    public byte[] BuildMcTRM(AID aid){
        byte[] b_9f6d = new byte[1];
        byte[] b_9f33 = new byte[8];
        byte[] MC = { (byte)0xA0, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x04, (byte)0x22, (byte)0x03 };
        // Index 1 needs pbTerCapCtl and pbTerCap of at least two bytes. Copying the byte value
        // into b_9f6d lets the masking below leave the AID untouched.
        b_9f6d[0] = aid.emv.pbTerCapCtl[1];
        byte[] b_tercap = { aid.emv.pbTerCap[1] };

        // keep only bits 0x40, 0x20, 0x04, 0x02 and 0x01 of the contactless terminal capabilities byte 2
        b_9f6d[0] &= 0x67;

        // these AIDs never get bit 0x20; pbAID is zero-padded, so only its first iAID_Len bytes count
        byte[] pbAID = Arrays.copyOf(aid.pbAID, aid.iAID_Len);
        // Arrays.equals also compares lengths, so a longer AID that merely starts with one of
        // these byte sequences does not match.
        if((Arrays.equals(pbAID, new byte[]{(byte)0xA0,0,0,0,4,0x30,0x60})) || (Arrays.equals(pbAID, MC))){
            b_9f6d[0] &= ~0x20;
        }

        // byte1: bits 0x40 and 0x20 from the masked value, bit 0x08 always, bit 0x04 when supported
        b_9f33[0] |= (b_9f6d[0]) & 0x40;
        b_9f33[0] |= (b_9f6d[0]) & 0x20;

        b_9f33[0] |= 0x08;

        // 0x31 is ASCII '1', because pbSupVerPor holds a single character of the record.
        if(aid.emv.pbSupVerPor[0] == 0x31){
            b_9f33[0] |= 0x04;
        }

        // byte2: bits 0x80, 0x40, 0x20, 0x10 and 0x08 copied from terminal capabilities byte 2
        b_9f33[1] |= (b_tercap[0]) & 0x40;
        b_9f33[1] |= (b_tercap[0]) & 0x20;
        b_9f33[1] |= (b_tercap[0]) & 0x10;
        b_9f33[1] |= (b_tercap[0]) & 0x08;
        b_9f33[1] |= (b_tercap[0]) & 0x80;

        // byte3: only bit 0x80 set
        b_9f33[2] = (byte)0x80;

        return b_9f33;
    }

    /**
     * Returns four bytes: a fixed first byte, byte 1 built from flags, and bytes 2 and 3 left
     * zero.
     */
    public byte[] buildEnhCtlReaCap(AID aid){
        byte[] b_9f6e = { (byte)0xD8, 0, 0, 0 };

        if (aid.emv.pbSupVerPor[0] == (byte)0x31) {
            // The int constant narrows back to byte in the compound assignment, so this sets only
            // bit 0x80.
            b_9f6e[1] |= 0xFFFFFF80;
        }

        // Bits 0x40 and 0x20 are copied one for one from pbTerCapCtl byte 1.
        if((aid.emv.pbTerCapCtl[1] & 0x40) != 0){
            b_9f6e[1] |= 0x40;
        }

        if((aid.emv.pbTerCapCtl[1] & 0x20) != 0){
            b_9f6e[1] |= 0x20;
        }

        return b_9f6e;
    }

    /**
     * Returns four bytes starting from 0x20, 0, 0, 0; byte 3 is never changed.
     */
    public byte[] buildTTQ(AID aid) {

        byte[] b_9f66 = {0x20, 0x00, 0x00, 0x00 };

        if ((aid.emv.pbTerCapCtl[0] & 0x20) != 0) {
            b_9f66[0] |= (byte) 0x10;
        }

        if(aid.emv.pbPayWavTTQ[0] == 0x31){
            b_9f66[0] |= (byte )0x01;
        }

         if((aid.emv.pbTerCapCtl[1] & 0x40) != 0){
             b_9f66[0] |= 0x04;
         }

        if((aid.emv.pbTerCapCtl[1] & 0x20) != 0){
            b_9f66[0] |= 0x02;
        }

        if((aid.emv.pbTerCapCtl[1] & 0x80) != 0){
            b_9f66[1] |= 0x20;
        }

        if(aid.emv.pbSupProIssScrCtl[0] == 0x31) {
            // Narrowing to byte makes this set only bit 0x80 of byte 2.
            b_9f66[2] |= 0xffffff80;
        }

        // This bit is set unconditionally and can be cleared only by the kernel check below, so
        // the two steps must stay in this order.
        b_9f66[2] |= 0x40;

        // bKernel is the raw character byte of pbCapTraTer, so > 50 means ASCII characters after
        // '2', such as '3' (51). Example: pbTerCapCtl 0x20,0x60, pbPayWavTTQ '1' and kernel '3'
        // give byte 0 = 0x20|0x10|0x01|0x04|0x02|0x80 = 0xB7.
        if(aid.bKernel > 50){
            b_9f66[0] |= 0xffffff80;
            if(aid.emv.pbSupVerPor[0] != 0x31)
                b_9f66[2] &= ~0x40;
        }

        return b_9f66;
    }

    /**
     * Expects a record of at least 284 characters. substring throws
     * StringIndexOutOfBoundsException on anything shorter, and parseInt throws
     * NumberFormatException if characters 8 and 9 are not decimal digits.
     */
    public AID getFormatedAID (String aid) {
        AID ret = new AID();
        ret.iAIDRegisterLen = aid.length();
        ret.iRefData = 0;
        ret.iRef = 0;
        // The AID length is decimal, while the AID itself is a 32-character hex field that can
        // hold more bytes than iAID_Len.
        ret.iAID_Len = Integer.parseInt(aid.substring(8, 10));
        ret.pbAID = Utils.hexStringToByteArray(aid.substring(10, 42));
        // getBytes encodes with the platform default charset, so these fields keep the characters
        // themselves rather than hex-decoded values.
        ret.pbApplicationType = aid.substring(42, 44).getBytes();
        ret.pbLabel = aid.substring(44, 60).getBytes();
        ret.pbAppStaEMV = aid.substring(60, 62).getBytes();
        ret.emv.pbAppVerNum = Utils.hexStringToByteArray(aid.substring(62, 66));
        // Characters 66 to 73 are not read.
        ret.emv.pbTerCouCod = aid.substring(74, 77).getBytes();
        ret.emv.pbTraCurCod = aid.substring(77, 80).getBytes();
        ret.emv.pbTraCurExp = aid.substring(80, 81).getBytes();
        // ASCII digit to its numeric value
        ret.emv.pbTraCurExp[0] = (byte) (ret.emv.pbTraCurExp[0] - 0x30);
        ret.emv.pbMerIde = aid.substring(81, 96).getBytes();
        ret.emv.pbMerCatCod = Utils.hexStringToByteArray(aid.substring(96, 100));
        ret.emv.pbTerIde = aid.substring(100, 108).getBytes();
        ret.emv.pbTerCap = Utils.hexStringToByteArray(aid.substring(108, 114));
        ret.emv.pbAddTerCap = Utils.hexStringToByteArray(aid.substring(114, 124));
        ret.emv.pbTerTyp = Utils.hexStringToByteArray(aid.substring(124, 126));
        ret.emv.pbTerActCodDef = Utils.hexStringToByteArray(aid.substring(126, 136));
        ret.emv.pbTerActCodDen = Utils.hexStringToByteArray(aid.substring(136, 146));
        ret.emv.pbTerActCodOnl = Utils.hexStringToByteArray(aid.substring(146, 156));
        ret.emv.pbTerFloLim = Utils.hexStringToByteArray(aid.substring(156, 164));
        ret.emv.pbTraCatCod = aid.substring(164, 165).getBytes();
        ret.emv.pbTraZerVal = aid.substring(165, 166).getBytes();
        ret.emv.pbCapTraTer = aid.substring(166, 167).getBytes();
        ret.emv.pbTerCtlTraLim = Utils.hexStringToByteArray(aid.substring(167, 175));
        ret.emv.pbTerCtlFloLim = Utils.hexStringToByteArray(aid.substring(175, 183));
        ret.emv.pbTerCvmReqLim = Utils.hexStringToByteArray(aid.substring(183, 191));
        ret.emv.pbPayPasMagStrAppVerNum = Utils.hexStringToByteArray(aid.substring(191, 195));
        ret.emv.notUsed = aid.substring(195, 196).getBytes();
        ret.emv.pbTDOL = Utils.hexStringToByteArray(aid.substring(196, 236));
        ret.emv.pbDDOL = Utils.hexStringToByteArray(aid.substring(236, 252));
        ret.emv.pbAIDPriSel = aid.substring(252, 253).getBytes();
        ret.emv.pbFutUse1 = aid.substring(253, 275).getBytes();
        ret.emv.pbPayWavTTQ = aid.substring(275, 276).getBytes();
        ret.emv.pbFutUse2 = aid.substring(276, 284).getBytes();

        // contactless action codes replace the contact ones when not all zero
        if(aid.length() >= 314){
            // Each contactless code is always stored in its Ctl field; only the replacement is
            // conditional. For example, an all-zero denial code leaves pbTerActCodDen as parsed
            // from characters 136 to 146.
            ret.emv.pbTerActCodDefCtl = Utils.hexStringToByteArray(aid.substring(284, 294));
            if(valid(ret.emv.pbTerActCodDefCtl))
               ret.emv.pbTerActCodDef = ret.emv.pbTerActCodDefCtl;
            ret.emv.pbTerActCodDenCtl = Utils.hexStringToByteArray(aid.substring(294, 304));
            if(valid(ret.emv.pbTerActCodDenCtl))
                ret.emv.pbTerActCodDen = ret.emv.pbTerActCodDenCtl;
            ret.emv.pbTerActCodOnlCtl = Utils.hexStringToByteArray(aid.substring(304, 314));
            if(valid(ret.emv.pbTerActCodOnlCtl))
                ret.emv.pbTerActCodOnl = ret.emv.pbTerActCodOnlCtl;
        }

        // Records of 314 to 339 characters get the contactless action codes but still take the
        // derived branch below. A record of 284 to 313 characters skips the action-code block and
        // also takes the derived branch.
        if(aid.length() >= 340){
            ret.emv.pbTerCapCtl = Utils.hexStringToByteArray(aid.substring(314, 320));
            ret.emv.pbSupVerPor = aid.substring(320, 321).getBytes();
            ret.emv.pbAddTerCapCtl = Utils.hexStringToByteArray(aid.substring(321, 331));
            ret.emv.pbTerCtlTraLimMob = Utils.hexStringToByteArray(aid.substring(331, 339));
            ret.emv.pbSupProIssScrCtl = aid.substring(339, 340).getBytes();
        }else{
            // short record: derive the contactless values from the contact ones
            ret.emv.pbTerCapCtl = ret.emv.pbTerCap;
            ret.emv.pbTerCapCtl[1] &= 0x6f;
            // Set to the character '1', the same value the long record would carry at character
            // 320 to enable the pbSupVerPor checks in the builders.
            ret.emv.pbSupVerPor = new byte[]{(byte)0x31};
            ret.emv.pbAddTerCapCtl = ret.emv.pbAddTerCap;
            ret.emv.pbTerCtlTraLimMob = ret.emv.pbTerCtlTraLim;
            ret.emv.pbSupProIssScrCtl = new byte[]{0x30};
        }

        // Read after both branches. It is the first byte of the single character at position 166,
        // not a parsed number, and buildTTQ compares it against 50.
        ret.bKernel = ret.emv.pbCapTraTer[0];

        return ret;
    }
}
