/*
 * Converts the caller's enums and raw byte or int codes into the integer codes used by the
 * security service, and wraps its DUKPT key serial number calls made through SunmiPayKernel's
 * mSecurityOptV2. Most methods are stateless switches that return the mapped code, or fill
 * one-element arrays when they have more than one result, and throw SPPedException with
 * ERROR_PARAM for any code they do not list. The KSN helpers turn a failing return value into an
 * SPPedException that carries that value, and turn a RemoteException into ERROR_REMOTE. The
 * remaining helpers reshape byte arrays for PIN blocks, key data and block padding. The only
 * shared state is the log tag.
 */
package sunmi.paylib.adapter.spiped;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

import java.util.Arrays;

import sunmi.paylib.LogUtil;
import sunmi.paylib.SunmiPayKernel;
import sunmi.paylib.adapter.bean.ECheckModeSP;
import sunmi.paylib.adapter.bean.ECryptOptSP;
import sunmi.paylib.adapter.bean.EDUKPTDesModeSP;
import sunmi.paylib.adapter.bean.EDUKPTMacModeSP;
import sunmi.paylib.adapter.bean.EPedKeyTypeSP;
import sunmi.paylib.adapter.bean.EPinBlockModeSP;
import sunmi.paylib.adapter.exception.SPPedException;
import sunmi.paylib.adapter.utils.ByteUtil;

public class PedUtil {
    /**
     * Used only by the log call in dukptIncreaseKSN.
     */
    private static final String TAG = "SPIPedUtil";

    // type: 0 ECB, 1 CBC, 2 OFB, 3 CFB
    public static void processType(int[] type, boolean[] flagA, int crypType) throws SPPedException {
        // flagA is only ever set to true, for the even codes, so for odd codes it keeps whatever
        // the caller put in it. The flag is written before the mode switch, but every code listed
        // here is also accepted below.
        switch (crypType) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 0x10:
            case 0x12:
                flagA[0] = true;
                break;
            default:
                break;
        }
        // Codes 0x10 to 0x13 reuse the ECB and CBC results of 0 to 3, so 0x12 gives type 1 with
        // flagA true. Codes 0x14 and above, 8 to 0x0F and negative codes all throw.
        switch (crypType) {
            case 0:
            case 1:
            case 0x10:
            case 0x11:
                type[0] = 0;
                break;
            case 2:
            case 3:
            case 0x12:
            case 0x13:
                type[0] = 1;
                break;
            case 4:
            case 5:
                type[0] = 2;
                break;
            case 6:
            case 7:
                type[0] = 3;
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    public static void processType(int[] type, ECryptOptSP cryptOpt) throws SPPedException {
        // Same mode numbering as the int overload above, taken straight from the enum instead of
        // from a packed code.
        switch (cryptOpt) {
            case ECB:
                type[0] = 0;
                break;
            case CBC:
                type[0] = 1;
                break;
            case OFB:
                type[0] = 2;
                break;
            case CFB:
                type[0] = 3;
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    public static void processAesOrDesType(int[] type, boolean[] flagA, boolean[] flagB, int crypType) throws SPPedException {
        // All three outputs are written through one-element arrays. flagB is set on every accepted
        // path: false for 0 to 3 and true for 16 to 19. flagA is set true only for even codes and
        // is never cleared. type is 0 for 0, 1, 16 and 17, and 1 for the rest. For example, 18
        // gives flagA true, flagB true and type 1. Any other code throws before it changes
        // anything.
        switch (crypType) {
            case 0:
                flagA[0] = true;
                flagB[0] = false;
                type[0] = 0;
                break;
            case 1:
                flagB[0] = false;
                type[0] = 0;
                break;
            case 2:
                flagA[0] = true;
                flagB[0] = false;
                type[0] = 1;
                break;
            case 3:
                flagB[0] = false;
                type[0] = 1;
                break;
            case 16:
                flagA[0] = true;
                flagB[0] = true;
                type[0] = 0;
                break;
            case 17:
                flagB[0] = true;
                type[0] = 0;
                break;
            case 18:
                flagA[0] = true;
                flagB[0] = true;
                type[0] = 1;
                break;
            case 19:
                flagB[0] = true;
                type[0] = 1;
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    static int processDesDUKPTSelect(int type) throws SPPedException {
        // Reorders the inputs rather than passing them through: 0 gives 1, 1 gives 3, 2 gives 0
        // and 3 gives 2. Only 4 maps to itself, and anything outside 0 to 4 throws.
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 0;
            case 3:
                return 2;
            case 4:
                return 4;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }

    }

    static int modeToTarget(EDUKPTDesModeSP desMode) throws SPPedException {
        // Any enum constant not listed here throws ERROR_PARAM.
        switch (desMode) {
            case ECB_DECRYPTION:
                return 0;
            case ECB_ENCRYPTION:
                return 1;
            case CBC_DECRYPTION:
                return 2;
            case CBC_ENCRYPTION:
                return 3;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }

    }

    static int processAesDUKPTSelect(int type) throws SPPedException {
        // Only 1, 4 and 5 are accepted. Any other value, including 0, 2 and 3, throws.
        switch (type) {
            case 1:    //mac 使用terminal的dekdek
                return 1;
            case 4:    //Pinblock加密
                return 6;
            case 5:    //Pinblock解密
                return 4;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    //mac type to target key type
    static int processMacType(int type) throws SPPedException {
        // Each result group holds four codes that differ only in the 0x20 and 0x40 bits, so those
        // bits never change the result and only the low bits decide it. For example, 0x43 and 0x03
        // both give 3008. A low part of 0x04, as in 0x04 or 0x24, is not listed and throws.
        switch (type) {
            case 0x00:
            case 0x20:
            case 0x40:
            case 0x60:
                return 30001;
            case 0x01:
            case 0x21:
            case 0x41:
            case 0x61:
                return 3000;
            case 0x02:
            case 0x22:
            case 0x42:
            case 0x62:
                return 3001;
            case 0x03:
            case 0x23:
            case 0x43:
            case 0x63:
                return 3008;
            case 0x05:
            case 0x25:
            case 0x45:
            case 0x65:
                return 3007;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    static int parseAesToTargetType(byte keyType) throws SPPedException {
        // Only 0x20, 0x22, 0x23 and 0x24 are accepted. Note that 0x20 maps to 6, not 0.
        switch (keyType) {
            case 0x20:
                return 6;
            case 0x22:
                return 2;
            case 0x23:
                return 3;
            case 0x24:
                return 4;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    static int processAesKcvMode(byte kcvType) throws SPPedException {
        // The byte cases are cast explicitly. Only 0x00, 0x05 and 0x06 are accepted, and 0x06
        // gives 4.
        switch (kcvType) {
            case (byte) 0x00:
                return 0;
            case (byte) 0x05:
                return 1;
            case (byte) 0x06:
                return 4;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    static int processKcvMode(ECheckModeSP kcvType) throws SPPedException {
        switch (kcvType) {
            case KCV_NONE:
                return 0;
            case KCV_ENCRYPT_0:
                return 1;
            case KCV_ENCRYPT_FIX_DATA:
                return 2;
            case KCV_MAC_INPUT_DATA:
                return 3;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    static int processKeyTypeToTargetKeySystem(EPedKeyTypeSP keyType) {
        // Never throws: TIK and AES_TIK give 1, and every other key type, including ones that
        // processKeyTypeToTarget rejects, gives 0.
        switch (keyType) {
            case TIK:
            case AES_TIK:
                return 1;
            default:
                return 0;
        }
    }


    static byte processMacModeToTarget(EDUKPTMacModeSP MacMode) {
        // Packs the enum ordinal in groups of three. The group number is multiplied by 20 and the
        // position within the group is added, so ordinal 4 gives 1*20+1 = 21 and ordinal 3 gives
        // 20. Reordering or inserting enum constants changes every code after that point.
        return (byte) ((MacMode.ordinal() / 3) * 20 + (MacMode.ordinal() % 3));
    }

    static byte[] getKsn() throws SPPedException {
        byte[] ksn;
        try {
            ksn = new byte[512];
            // The service fills a 512-byte buffer and returns the used length. A length of zero or
            // less is thrown as the error code, and a positive length trims the copy to exactly
            // that many bytes.
            int len = SunmiPayKernel.getInstance().mSecurityOptV2.dukptGetInitKSN(ksn);
            if (len <= 0) {
                throw new SPPedException(len);
            }
            ksn = Arrays.copyOf(ksn, len);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        return ksn;
    }

    /**
     * TIK and AES_TIK are not listed here, so they throw ERROR_PARAM. Callers tell them apart with
     * processKeyTypeToTargetKeySystem instead. TDK, AES_TCHDK and TAESK all share code 6.
     */
    static int processKeyTypeToTarget(EPedKeyTypeSP keyType) throws SPPedException {
        int pedKeyType;
        switch (keyType) {
            case TMK:
            case AES_TMK:
                pedKeyType = 2;
                break;
            case TPK:
            case AES_TPK:
                pedKeyType = 3;
                break;
            case TAK:
            case AES_TAK:
                pedKeyType = 4;
                break;
            case TDK:
            case AES_TCHDK:
            case TAESK:
                pedKeyType = 6;
                break;
            case TLK:
            case AES_TLK:
                pedKeyType = 1;
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        return pedKeyType;
    }

    static byte[] getCurrentAesKsn(int groupIndex) throws SPPedException {
        byte[] ksn;
        try {
            // The AES buffer is fixed at 12 bytes and the DES one below at 10. The buffer is
            // returned at full size without trimming, and any non-zero return code is thrown.
            ksn = new byte[12];
            int ret = SunmiPayKernel.getInstance().mSecurityOptV2.dukptCurrentKSN(groupIndex, ksn);
            if (ret != 0) {
                throw new SPPedException(ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        return ksn;
    }

    static byte[] getCurrentDesKsn(int groupIndex) throws SPPedException {
        byte[] ksn;
        try {
            ksn = new byte[10];
            // Same as getCurrentAesKsn apart from the 10-byte buffer.
            int ret = SunmiPayKernel.getInstance().mSecurityOptV2.dukptCurrentKSN(groupIndex, ksn);
            if (ret != 0) {
                throw new SPPedException(ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        return ksn;
    }

    static void dukptIncreaseKSN(int groupIndex) throws SPPedException {
        int ret = 0;
        try {
            // A non-zero result throws before the log line, so the log only runs on success.
            ret = SunmiPayKernel.getInstance().mSecurityOptV2.dukptIncreaseKSN(groupIndex);
            if (ret != 0) {
                throw new SPPedException(ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        LogUtil.e(TAG, "dukptIncreaseKSN：" + ret);
    }

    private static byte[] processAccount(byte[] input) {
        // Always returns 12 bytes and drops the input's last byte. When the input is shorter than
        // 13 bytes, the rest is right-aligned with leading zeros: 10 bytes put bytes 0 to 8 at
        // offset 3. When it is longer, the 12 bytes just before the last one are taken: 16 bytes
        // give bytes 3 to 14.
        byte[] out = new byte[12];
        if (input.length < 13) {
            System.out.println(12 - (input.length - 1));
            System.out.println(input.length - 1);
            System.arraycopy(input, 0, out, 13 - input.length, input.length - 1);
            return out;
        }

        System.arraycopy(input, input.length - 13, out, 0, 12);
        return out;
    }

    static boolean isNeedMapping(byte[] encryptedKey) throws SPPedException {
        // Reads two characters at offset 5 and one at offset 7, using the platform default
        // charset. The length check of 16 is stricter than the 8 bytes these reads need.
        if (encryptedKey.length < 16) {
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        String substr = new String(encryptedKey, 5, 2);
        String s = new String(encryptedKey, 7, 1);

        if ((substr.equals("B0") || substr.equals("B1")) && s.equals("A")) {
            return true;
        } else {
            return false;
        }
    }

    static byte[] processPinBlock(byte[] data) {
        if (data == null) {
            return null;
        }
        // Bytes 8 to 15 are compared as hex text against sixteen zeros, and when they match only
        // the first 8 bytes are returned. Arrays.copyOfRange pads with zeros past the end, so data
        // of 8 to 15 bytes also counts as all zero and is cut to 8. Shorter data throws.
        if (ByteUtil.bytes2HexStr(Arrays.copyOfRange(data, 8, 16)).equals("0000000000000000")) {
            return Arrays.copyOf(data, 8);
        } else {
            return data;
        }
    }

    static int processPinBlockFormat(byte pinType) throws SPPedException {
        // Takes the same byte codes that processPinBlockFormatOfDataIn accepts. 0x02 gives 3, 0x03
        // gives 4 and 0x14 gives 7, so the outputs are not contiguous.
        switch (pinType) {
            case 0x00:
                return 0;
            case 0x01:
                return 1;
            case 0x02:
                return 3;
            case 0x03:
                return 4;
            case 0x14:
                return 7;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    //根据不同方案，格式化pin的数据
    static byte[] processPinBlockFormatOfDataIn(byte pinType, byte[] pin) throws SPPedException {
        // For formats 0x00 and 0x02, bytes 4 to 15 of the input are kept, so a 16-byte input
        // becomes a 12-byte array and anything after byte 15 is dropped. For 0x01, 0x03 and 0x14,
        // the same array is returned unchanged.
        switch (pinType) {
            case 0x00:
            case 0x02:
                if (pin.length < 16) {
                    throw new SPPedException(AidlErrorCode.ERROR_PARAM);
                }
                byte[] bytes = new byte[12];
                System.arraycopy(pin, 4, bytes, 0, bytes.length);
                pin = bytes;
                break;
            case 0x01:
            case 0x03:
            case (byte) 0x14:
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        return pin;
    }

    //pin type to target
    static int processPinBlockFormat(EPinBlockModeSP pinType) throws SPPedException {
        int pedType;
        // This enum overload uses different numbering from the byte overload: HKEPS gives 3 here,
        // while byte 0x02 also gives 3 there.
        switch (pinType) {
            case ISO9564_0:
                pedType = 0;
                break;
            case ISO9564_1:
                pedType = 1;
                break;
            case ISO9564_3:
                pedType = 2;
                break;
            case HKEPS:
                pedType = 3;
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        return pedType;
    }

    static byte[] paddingMultipleBy8(byte[] data) {
        byte[] out;
        // Pads with trailing zero bytes into a new array, so 13 bytes become 16. Input that is
        // already a multiple of 8, including an empty array, is returned as the same object rather
        // than a copy.
        if (data.length % 8 != 0) {
            int add = 8 - data.length % 8;
            out = new byte[data.length + add];
            System.arraycopy(data, 0, out, 0, data.length);
            return out;
        }
        return data;
    }

    static byte[] paddingMultipleBy16(byte[] data) {
        byte[] out;
        // Same as paddingMultipleBy8 with 16-byte blocks, so 20 bytes become 32.
        if (data.length % 16 != 0) {
            int add = 16 - data.length % 16;
            out = new byte[data.length + add];
            System.arraycopy(data, 0, out, 0, data.length);
            return out;
        }
        return data;
    }
}
