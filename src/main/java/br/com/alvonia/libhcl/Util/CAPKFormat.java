/*
 * Converts one fixed-column key record into a CAPK. Each field is copied into the packed CAPK
 * buffer in the order RID, index, modulus length byte, modulus, exponent length byte, exponent,
 * then a 20-byte checksum, with addr tracking the next free position. Lengths are decimal digits,
 * three for the modulus and one for the exponent, and fields are read from the string out of
 * order.
 */
package br.com.alvonia.libhcl.Util;

import br.com.alvonia.libhcl.Utils;

public class CAPKFormat {

    public CAPK getFormatedCAPK(String capk){
        CAPK ret = new CAPK();
        int addr = 0;
        ret.pbRID = Utils.hexStringToByteArray(capk.substring(8, 18));
        System.arraycopy(ret.pbRID, 0, ret.CAPK, addr, ret.pbRID.length);

        addr += ret.pbRID.length;

        ret.pbCAPKIdx = Utils.hexStringToByteArray(capk.substring(18, 20));

        System.arraycopy(ret.pbCAPKIdx, 0, ret.CAPK, addr, ret.pbCAPKIdx.length);

        //ml, m
        ret.pbCAPKModTam = Integer.parseInt(capk.substring(29, 32));
        addr += ret.pbCAPKIdx.length;

        // The cast keeps the low 8 bits, so a modulus length of 248 is stored as 0xF8.
        ret.CAPK[addr] = (byte)ret.pbCAPKModTam;
        addr++;

        ret.pbCAPKMod = Utils.hexStringToByteArray(capk.substring(32, (ret.pbCAPKModTam*2)+32));

        System.arraycopy(ret.pbCAPKMod, 0, ret.CAPK, addr, ret.pbCAPKModTam);

        addr += ret.pbCAPKModTam;

        //el, e
        ret.pbCAPKExpTam = Integer.parseInt(capk.substring(22, 23));

        ret.CAPK[addr] = (byte)ret.pbCAPKExpTam;
        addr++;

        ret.pbCAPKExp = Utils.hexStringToByteArray(capk.substring(23, (ret.pbCAPKExpTam*2) + 23));

        System.arraycopy(ret.pbCAPKExp, 0, ret.CAPK, addr, ret.pbCAPKExpTam);

        addr += ret.pbCAPKExpTam;

        // checksum, copied only when its status is not '0'
        ret.pbCheckSumStt = capk.substring(528, 529).getBytes();
        if ( ret.pbCheckSumStt[0] != 0x30 )
        {
            ret.pbCAPKCheckSum = Utils.hexStringToByteArray(capk.substring(529, 569));
            System.arraycopy(ret.pbCAPKCheckSum, 0, ret.CAPK, addr, ret.pbCAPKCheckSum.length);
        }
        else
            ret.pbCAPKCheckSum = new byte[20];

        // addr advances by 20 even when the checksum is skipped, leaving that slot zero. For
        // example, a 1-byte index, modulus length 248 and exponent length 1 give CAPKLen = RID
        // length + 272.
        addr += 20;

        ret.CAPKLen = addr;

        return ret;
    }
}
