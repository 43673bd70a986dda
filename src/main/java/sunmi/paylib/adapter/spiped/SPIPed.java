package sunmi.paylib.adapter.spiped;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;
import com.sunmi.pay.hardware.aidl.bean.EKeyCodeSP;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;

import java.util.Arrays;

import sunmi.paylib.LogUtil;
import sunmi.paylib.SunmiPayKernel;
import sunmi.paylib.adapter.Base;
import sunmi.paylib.adapter.bean.EAesCheckModeSP;
import sunmi.paylib.adapter.bean.EAlgorithmTypeSP;
import sunmi.paylib.adapter.bean.ECheckModeSP;
import sunmi.paylib.adapter.bean.ECryptOperateSP;
import sunmi.paylib.adapter.bean.ECryptOptSP;
import sunmi.paylib.adapter.bean.EDUKPTDesModeSP;
import sunmi.paylib.adapter.bean.EDUKPTMacModeSP;
import sunmi.paylib.adapter.bean.EDUKPTPinModeSP;
import sunmi.paylib.adapter.bean.EPedDesModeSP;
import sunmi.paylib.adapter.bean.EPedKeyTypeSP;
import sunmi.paylib.adapter.bean.EPedMacModeSP;
import sunmi.paylib.adapter.bean.EPinBlockModeSP;
import sunmi.paylib.adapter.bean.SPDUKPTResult;
import sunmi.paylib.adapter.bean.SPRSAKeyInfo;
import sunmi.paylib.adapter.bean.SPRSAPinKey;
import sunmi.paylib.adapter.bean.SPRSARecoverInfo;
import sunmi.paylib.adapter.exception.SPPedException;
import sunmi.paylib.adapter.utils.ByteUtil;
import sunmi.paylib.adapter.utils.GUtil;

/**
 * Singleton adapter over the pay kernel's PIN pad and key services; most calls need init() first
 * and fail checkInit after onRecycle().
 */
public class SPIPed extends Base {
    private static final String TAG = "SPIPed";
    private static final SPIPed INSTANCE = new SPIPed();
    private SPIPedInputPinListener mPedInputPinListener;
    /**
     * 0 or 1 flag passed to the PIN pad; written by setKeyboardRandomSP.
     */
    int isOrderNumKey = 0;

    private SPIPed() {}
    public static SPIPed getInstance() {
        return INSTANCE;
    }

    public void init(){
        isInit = true;
    }

    /**
     * Computing AES Encryption and Decryption Data with DUKPT Keys
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param keyVarType type of media,{@link sunmi.paylib.adapter.utils.Constant}
     * @param initVector initial parameter, requiring 16 Byte
     * @param dataIn raw data
     * @param algorithmType algorithm type
     * @param mode Operating mode
     *             IM_MK_SK:<p>
     *             Encryption:1 (0000 0000 0000 0000)
     *             Decryption:2 (0000 0000 0000 0001)
     *             </p>
     * @return result. {@link SPDUKPTResult}<p>
     *         if the key does not exist,IPedBindException.throw,E_PED_KEY_NOT_EXIST exception code
     */
    public SPDUKPTResult calcAesDUKPTDataSP(byte groupIndex, byte keyVarType, byte[] initVector, byte[] dataIn, EAlgorithmTypeSP algorithmType, byte mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "groupIndex:" + groupIndex +
                "keyVarType:" + keyVarType +
                "\nmode:"+  mode);
        // AES DUKPT group indexes are limited to 1..40 and then remapped by Keymapping before
        // reaching the key store; the same bound and remapping apply to every AES DUKPT method
        // here.
        if ( groupIndex < 1 || groupIndex > 40) {
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        byte targetIndex = (byte)Keymapping.targetIndex(groupIndex);
        int type;
        // One-element arrays act as out-parameters that PedUtil fills with the operation type and
        // whether the mode means decryption.
        boolean needDecrypt[] = new boolean[]{false};
        int[] target = new int[1];
        int keyType = PedUtil.processAesDUKPTSelect(keyVarType);
        PedUtil.processType(target,needDecrypt,mode);
        type = target[0];
        byte[] iv = initVector;
        // A null IV becomes 16 zero bytes, one AES block, so callers may omit it for modes that
        // ignore the IV.
        if(iv == null){
            iv = new byte[16];
        }
        if(needDecrypt[0]){
            return KeyOperationImp.getInstance().decryptDUKPT(targetIndex,keyType,type,iv,dataIn);
        }else {
            return KeyOperationImp.getInstance().encryptDUKPT(targetIndex,keyType,type,iv,dataIn);
        }
    }

    /**
     * Using a Master Key to Perform AES Encryption and Decryption
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex key index,The index starts from 1
     * @param initVector initial parameter, requiring 16 Byte
     * @param dataIn raw data
     * @param operateType Encryption and decryption type,
     *                    {@link sunmi.paylib.adapter.bean.ECryptOperateSP}
     * @param optType Operation mode,{@link ECryptOptSP}
     * @return result.
     *         if the key does not exist,IPedBindException.throw,E_PED_KEY_NOT_EXIST exception code
     */
    public byte[] calcAesSP(byte keyIndex, byte[] initVector,
                            byte[] dataIn, ECryptOperateSP operateType, ECryptOptSP optType) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "KeyIndex:" + keyIndex +
                "\nECryptOptSP:" + optType.name()+
                "\nECryptOperateSP:" + operateType.name());
        int[] target = new int[1];
        PedUtil.processType(target,optType);
        if(operateType == ECryptOperateSP.DECRYPT){
            return KeyOperationImp.getInstance().dataDecrypt(keyIndex,dataIn,target[0],initVector);
        }else{
            return KeyOperationImp.getInstance().dataEncrypt(keyIndex,dataIn,target[0],initVector);
        }
    }

    /**
     * Performing DES Encryption and Decryption with a Master Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex key index,The index starts from 1
     * @param initVector initial parameter, requiring 8 Byte
     * @param dataIn raw data
     * @param mode key algorithm mode
     *             DES_DEFAULT:<p>
     *                       UNDEF_CBC_ENC:  0  2 1 1 0 1 0 1 0  0x6A
     *                       UNDEF_CBC_DEC:  1  2 1 1 0 1 0 1 1  0x6B
     *                       UNDEF_ECB_ENC:  2  2 1 1 0 1 1 1 0  0x6E
     *                       UNDEF_ECB_DEC:  3  2 1 1 0 1 1 1 1  0x6F
     *                      </p>
     *             DES_GENERIC:<p>
     *                      CBCEnc:  0x00,// 00000000 (0x00)
     *                      CBCDec:  0x01,// 00000001 (0x01)
     *                      ECBEnc:  0x02,// 00000010 (0x02)
     *                      ECBDec:  0x03,// 00000011 (0x03)
     *                      CBCEvenEnc: 0x40,// 01000000 (0x40)
     *                      CBCEvenDec: 0x41,// 01000001 (0x41)
     *                      CBCOddEnc 0x80,// = ((byte) 0x80);  // 10000000 (0x80)
     *                      CBCOddDec 0x81,// = ((byte) 0x81);  // 10000001 (0x81)
     *                      ECBEvenEnc 0xC0, // = ((byte) 0xC0);  // 11000000 (0xC0)
     *                      ECBEvenDec 0xC1, // = ((byte) 0xC1);   // 11000001 (0xC1)
     *                      ECBOddEnc  0xC2,// = ((byte) 0xC2);   // 11000010 (0xC2)
     *                      ECBOddDec  0xC3// = ((byte) 0xC3);   // 11000011 (0xC3)
     *                      </p>
     * @return result
     */
    public byte[] calcDesSP(byte keyIndex, byte[] initVector, byte[] dataIn, byte mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "keyIndex:" + keyIndex +
                "\nmode:"+ mode);
        int[] target = new int[1];
        boolean[] needDecrypt = new boolean[]{false};
        PedUtil.processType(target,needDecrypt,mode);
        if(needDecrypt[0]){
            return KeyOperationImp.getInstance().dataDecrypt(keyIndex,dataIn,target[0],initVector);
        }else {
            return KeyOperationImp.getInstance().dataEncrypt(keyIndex,dataIn,target[0],initVector);
        }
    }

    /**
     * Performing DES Encryption and Decryption with a Master Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex key index,The index starts from 1
     * @param dataIn  raw data
     * @param mode key algorithm mode,{@link EPedDesModeSP}
     * @return result
     * @deprecated
     */
    public byte[] calcDesSP(byte keyIndex, byte[] dataIn, EPedDesModeSP mode) throws SPPedException {
        // The enum ordinal is reused as the raw mode byte, so the EPedDesModeSP constant order
        // must match the numeric modes of the byte overload; an empty IV is sent.
        return calcDesSP(keyIndex,new byte[]{},dataIn,(byte)mode.ordinal());
    }

    /**
     * Performing DUKPT Encryption and Decryption
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param keyVarType key algorithm mode
     *                   REQUEST:0  (0001 0100 00)
     *                   RESPONSE:    0  (0001 1000 00)
     * @param initVector initial parameter, requiring 8 Byte
     * @param dataIn raw data
     * @param mode Operating mode
     *             IM_MK_SK:<p>
     *             Encryption:1 (0000 0000 0000 0000)
     *             Decryption:2 (0000 0000 0000 0001)
     *             </p>
     * @return result
     */
    public SPDUKPTResult calcDUKPTDataSP(byte groupIndex, byte keyVarType, byte[] initVector, byte[] dataIn, byte mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "groupIndex:" + groupIndex +
                "keyVarType:" + keyVarType +
                "\nmode:" + mode);
        boolean[] needDecrypt = new boolean[]{false};
        boolean[] needTarget = new boolean[]{false};
        int type;
        int keyType = 0;
        byte index;
        int target[] = new int[1];
        keyType = PedUtil.processDesDUKPTSelect(keyVarType);
        PedUtil.processAesOrDesType(target,needDecrypt,needTarget,mode);
        type = target[0];
        // processAesOrDesType decides whether the group index needs remapping; otherwise the raw
        // index is passed straight through.
        if(needTarget[0]){
            index = (byte) Keymapping.targetIndex(groupIndex);
        }else{
            index = groupIndex;
        }
        if(needDecrypt[0]){
            return KeyOperationImp.getInstance().decryptDUKPT(index,keyType,type,initVector,dataIn);
        }else {
            return KeyOperationImp.getInstance().encryptDUKPT(index,keyType,type,initVector,dataIn);
        }
    }

    /**
     * Performing DUKPT Encryption and Decryption
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param keyVarType key algorithm mode,{@link EDUKPTDesKeyVarSP}
     * @param initVector initial parameter, requiring 8 Byte
     * @param dataIn raw data
     * @param mode Operating mode,EDUKPTDesModeSP. {@link EDUKPTDesModeSP}
     * @return result
     * @deprecated
     */
    public SPDUKPTResult calcDUKPTDesSP(byte groupIndex, byte keyVarType, byte[] initVector, byte[] dataIn, EDUKPTDesModeSP mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "groupIndex:" + groupIndex +
                "keyVarType:" + keyVarType +
                "\nEDUKPTDesModeSP:" + mode.name());
        boolean[] needDecrypt = new boolean[]{false};
        boolean[] needTarget = new boolean[]{false};
        int type;
        int keyType;
        byte index;
        int target[] = new int[1];
        keyType = PedUtil.processDesDUKPTSelect(keyVarType);
        PedUtil.processAesOrDesType(target,needDecrypt,needTarget,PedUtil.modeToTarget(mode));
        type = target[0];
        if(needTarget[0]){
            index = (byte) Keymapping.targetIndex(groupIndex);
        }else{
            index = groupIndex;
        }
        if(needDecrypt[0]){
            return KeyOperationImp.getInstance().decryptDUKPT(index,keyType,type,initVector,dataIn);
        }else {
            return KeyOperationImp.getInstance().encryptDUKPT(index,keyType,type,initVector,dataIn);
        }
    }

    /**
     * Obtains the HMAC value
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     *                  No parameter is required
     * @param data  Data transmitted for hash computation
     * @param mode algorithm type,{@link EDUKPTDesKeyVarSP}
     * @return result
     * @deprecated
     */
    public byte[] calcHMACSP(int keyIndex, byte[] data, int mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "keyIndex:" + keyIndex +
                "\nmode:" + mode);
        // Only key index 1 and modes 1 or 2 are accepted; anything else fails with ERROR_PARAM
        // before any MAC is computed.
        if(keyIndex != 1){
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        if(mode != 1 && mode != 2){
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        return MacCalcImp.getInstance().calcMac((byte) keyIndex, data, mode);
    }

    public void cancelInputSP() throws SPPedException {
        checkInit();
        PinBlockImp.getInstance().cancelInputPin();
    }

    /**
     * Erasing a Key
     * If the parameter is empty and the keyID and keyType values are incorrect, the key is not deleted. No exception is reported.
     *
     * @param keyType key algorithm type,{@link EPedKeyTypeSP}
     * @param keyIndex Key index in the group. The index starts from 1.
     */
    public void eraseKeySP(EPedKeyTypeSP keyType, byte keyIndex) throws SPPedException {
        checkInit();
        KeyImp.getInstance().deleteKey(keyIndex,keyType);
    }

    /**
     * Generating an RSA Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex key index,The index starts from 1
     * @param keyType key algorithm type,{@link EPedKeyTypeSP}
     * @param keyLength key length
     * @param mode  key algorithm mode,{@link EPedKeyTypeSP}
     */
    public void genRSAKeySP(byte keyIndex, byte keyType, short keyLength, byte mode) throws SPPedException {
        checkInit();
        KeyImp.getInstance().genRSAKey(keyIndex, keyType, keyLength, mode);
    }

    /**
     * Obtaining AES DUKPT KSN
     *
     * @param groupIndex key index in group,The index starts from 1
     * @return result KSN
     */
    public byte[] getAesDUKPTKsnSP(byte groupIndex) throws SPPedException {
        checkInit();
        if (groupIndex < 1 || groupIndex > 40) {
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        return PedUtil.getCurrentAesKsn(Keymapping.targetIndex(groupIndex));
    }

    /**
     * Obtains the MAC value of AES DUKPT KEY
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param data padded data needs to be 16 bytes
     * @param algorithmType Description Algorithm type,{@link EAlgorithmTypeSP}
     * @param mode Description Key algorithm mode
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_DEFAULT:} </p>
     *             MODE_CBC:  0  3 0 0 0 0 0 0  0x60          <p>
     *             MODE_ECB:  1  3 0 0 0 0 1 0  0x62           </p>
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_GENERIC:}</p>
     *             MODE_CBC:  0x00  0b00000000
     *             MODE_ECB:  0x02  0b00000010             </p>
     * @return result
     * @deprecated
     */
    public SPDUKPTResult getAesDUKPTMacSP(byte groupIndex, byte[] data, EAlgorithmTypeSP algorithmType, byte mode) throws SPPedException {
        checkInit();
        if(groupIndex < 1 || groupIndex > 40){
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        LogUtil.e(TAG,"groupIndex:" + groupIndex +
                "\nmode:" + mode);
        // Data is zero-padded to a multiple of 16 bytes, the AES block size, before the MAC is
        // computed.
        byte[] dataIn = PedUtil.paddingMultipleBy16(data);
        int type = PedUtil.processMacType(mode);
        // 3001 from processMacType marks a mode not usable with AES DUKPT, so it is rejected here.
        if(type == 3001){
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        Bundle keyData = new Bundle();
        keyData.putInt("keySelect", 1);
        keyData.putInt("keyIndex", Keymapping.targetIndex(groupIndex));
        keyData.putInt("keyLength", 0);
        keyData.putInt("macType", type);
        keyData.putByteArray("dataIn", dataIn);
        SPDUKPTResult result = MacCalcImp.getInstance().dukptCalcMac(keyData);
        // The KSN is read after the MAC call so the result carries the KSN state left by that
        // operation.
        byte[] ksn = PedUtil.getCurrentAesKsn(Keymapping.targetIndex(groupIndex));
        result.setKsnSP(ksn);
        return result;
    }

    /**
     * Obtaining a PIN in AES Mode
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param expPinLen expected PIN length
     * @param pinData pin
     * @param algorithmType Description Algorithm type, {@link EAlgorithmTypeSP}
     * @param mode Description Method,
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_DEFAULT:} </p>
     *             MODE_CBC:  0  3 0 0 0 0 0 0  0x60          <p>
     *             MODE_ECB:  1  3 0 0 0 0 1 0  0x62           </p>
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_GENERIC:}</p>
     *             MODE_CBC:  0x00  0b00000000
     *             MODE_ECB:  0x02  0b00000010             </p>
     * @param timeoutMs Timeout interval, in ms.
     * @return result
     * @deprecated
     */
    public SPDUKPTResult getAesDUKPTPinSP(byte groupIndex, String expPinLen, byte[] pinData, EAlgorithmTypeSP algorithmType, byte mode, long timeoutMs) throws SPPedException {
        checkInit();
        if(groupIndex < 1 || groupIndex > 40){
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        PinBlockImp imp = PinBlockImp.getInstance();
        return imp.synchronizeGetDukptPin(
                (byte) Keymapping.targetIndex(groupIndex),
                expPinLen,
                PinBlockImp.processDPKPTPinBlockFormat(mode),
                pinData,(int)timeoutMs);
    }

    /**
     * Obtaining the KSN.
     * @param keyIndex  Key index in the group. The index starts from 1.
     * @return result KSN
     */
    public byte[] getDUKPTKsnSP(byte keyIndex) throws SPPedException {
        checkInit();
        return PedUtil.getCurrentDesKsn(keyIndex);
    }

    /**
     * Obtains the MAC value
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     *                  No parameter is required
     * @param data Data transmitted for hash computation in string
     * @param mode algorithm type,{@link EDUKPTDesKeyVarSP}
     * @return result
     * @deprecated
     */
    public SPDUKPTResult getDUKPTMacSP(byte keyIndex, byte[] data, byte mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG,"groupIndex:" + keyIndex +
                "\nmode:" + mode);
        // DES DUKPT MAC input is padded to a multiple of 8 bytes, the DES block size.
        byte[] dataIn = PedUtil.paddingMultipleBy8(data);
        int type = PedUtil.processMacType(mode);
        int keyLength = 0;
        // Unlike the AES path, type 3001 is accepted here and selects an 8-byte key length.
        if(type == 3001){
            keyLength = 8;
        }
        // Modes below 0x05 advance the KSN before computing, so each such MAC uses a fresh key;
        // other modes reuse the current KSN.
        if(mode < (byte)0x05){
            PedUtil.dukptIncreaseKSN(keyIndex);
        }
        Bundle keyData = new Bundle();
        keyData.putInt("keySelect", 1);
        keyData.putInt("keyIndex", keyIndex);
        keyData.putInt("keyLength", keyLength);
        keyData.putInt("macType", type);
        keyData.putByteArray("dataIn", dataIn);
        SPDUKPTResult result = MacCalcImp.getInstance().dukptCalcMac(keyData);
        // Read after the MAC so the returned KSN is the one the MAC was computed with.
        byte[] ksn = PedUtil.getCurrentDesKsn(keyIndex);
        result.setKsnSP(ksn);
        return result;
    }

    /**
     * Obtains the MAC value
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     *                  No parameter is required
     * @param data data Data transmitted for hash computation in string
     * @param mode algorithm type,{@link EDUKPTMacModeSP}
     * @return result
     * @deprecated
     */
    public SPDUKPTResult getDUKPTMacSP(byte keyIndex, byte[] data, EDUKPTMacModeSP mode) throws SPPedException {
        return getDUKPTMacSP(keyIndex,data,PedUtil.processMacModeToTarget(mode));
    }

    /**
     * Obtaining a PIN in DUKPT Mode
     *
     * The following scenarios require the interface caller to increase the value of the KSN.
     * Case 1 :If you want to input a PIN for several times
     * Case 2 :Your merchant account is capable of clearing settings before settlement
     * for both requests and invalid requests
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     * @param expPinLen expected PIN length, Case 1 :If you want to input a PIN for several times,
       default length。
     * @param pinData pinData Data transmitted for hash computation
      * @param mode
       Method to compute the PIN block,
       {@link EDUKPTPinModeSP}
     * @param timeoutMs Timeout interval, in ms.
     * @return result
     * @deprecated
     */
    public SPDUKPTResult getDUKPTPinSP(byte keyIndex,String expPinLen,byte[] pinData, EDUKPTPinModeSP mode, int timeoutMs) throws SPPedException {
        checkInit();
        PinBlockImp imp = PinBlockImp.getInstance();
        return imp.synchronizeGetDukptPin(
                keyIndex,
                expPinLen,
                PinBlockImp.processDPKPTPinBlockFormat(keyIndex,mode),
                PinBlockImp.processPinBlockDataIn(mode,pinData),
                timeoutMs);

    }

    /**
     * Unlike most methods, no checkInit is done here.
     */
    public byte[] getKcvSP(EPedKeyTypeSP keyType, byte keyIndex, byte kcvMode, byte[] pinData) throws SPPedException {
         return KeyImp.getInstance().getKcvSP(keyType,keyIndex,kcvMode,pinData);
    }

    /**
     * Obtains the MAC value based on the specified key and algorithm.
     * It should be noted that calculation methods for different key systems:
     * 1、The AES algorithm encrypts the input data from beginning to end with a block (16 bytes) as the unit, and the
     * last block needs to be padded 0x00;
     * 2、The DES algorithm encrypts the entire input data. If it is not an
     * integer multiple of 8 bytes, it needs to be padded with 0x00 first, if it is an ANSIX99 mac,
     * it needs to be padded with 0x00 every 8 bytes.
     * 3、3DES algorithm format the input data, pad 0x80 at the end, if it is not the same length as
     * the block (8 bytes), then pad 0x00 until it is the same length as the block (8 bytes),
     * the input length being an integer multiple of the block also requires pad a block
     * (8 bytes: 0x80 0x00 0x00 0x00 0x00 0x00 0x00 0x00);
     *
     * @param keyIndex key index,The index starts from 1
     * @param dataIn raw data
     * @param mode {@link EPedMacModeSP}
     * @return result. expected result length
     *
     */
    public byte[] getMacSP(byte keyIndex, byte[] dataIn, EPedMacModeSP mode) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "keyIndex:" + keyIndex +
                "\nEPedMacModeSP:"+mode.name());
        return MacCalcImp.getInstance().calcMac(keyIndex, dataIn, mode);
    }

    /**
     * Obtaining the PinBlock
     * The AES algorithm does not support index self-increase. If the algorithm is AS algorithm,
     * the input data should be integer multiples of 16 bytes
     *
     * @param keyIndex key index,The index starts from 1
     * @param expPinLen expected PIN length, example: <p>Input "6" if the pin length is fixed 6 digits
     *                  <p>Input "0,6" if the length is 0~6 digits
     * @param pinData padding data
     * @param format Description Algorithm mode,
     *
     *          {@link sunmi.paylib.adapter.utils.Constant#AES_DEFAULT:} <p>
     *          ECB_ENC: 0  3 0 0 0 0 1 0 1           0x65 <p>
     *          ECB_DEC: 1  3 0 0 0 0 1 1 0           0x66 <p>
     *          CBC_ENC: 2  3 0 0 0 0 1 1 1           0x67 <p>
     *          CBC_DEC: 3  3 0 0 0 0 0 0 0           0x70 <p>
     *          {@link sunmi.paylib.adapter.utils.Constant#AES_GENERIC:}
     *          <p>
     *          ECB_ENC: 0x20  0b00100000 <p>
     *          ECB_DEC: 0x21  0b00100001 <p>
     *          CBC_ENC: 0x22  0b00100010 <p>
     *          CBC_DEC: 0x23  0b00100011 <p>
     * @param timeoutMs Timeout interval, in ms.
     * @return result
     * @deprecated
     */
    public byte[] getPinBlockSP(byte keyIndex, String expPinLen, byte[] pinData, byte format, int timeoutMs) throws SPPedException {
        checkInit();
        PinBlockImp imp = PinBlockImp.getInstance();
        return imp.synchronizeGetMKSKPin(
                keyIndex,
                expPinLen,
                PedUtil.processPinBlockFormatOfDataIn(format,pinData),
                PedUtil.processPinBlockFormat(format),timeoutMs);
    }

    /**
     * Obtaining the PinBlock
     *
     * @param keyIndex key index,The index starts from 1
     * @param expPinLen expected PIN length, example: <p>Input "6" if the pin length is fixed 6 digits
     *                  <p>Input "0,6" if the length is 0~6 digits
     * @param pinData padding data
     * @param format Description Algorithm mode,
     *               {@link EPinBlockModeSP}
     * @param timeoutMs Timeout interval, in ms.
     * @return result
     * @deprecated
     */
    public byte[] getPinBlockSP(byte keyIndex, String expPinLen, byte[] pinData, EPinBlockModeSP format, int timeoutMs) throws SPPedException {
        return getPinBlockSP(keyIndex,expPinLen,pinData,(byte) PedUtil.processPinBlockFormat(format),timeoutMs);
    }

    /**
     * Obtains the hardware version.
     * @return result
     */
    public String getVersionSP() throws SPPedException {
        try {
            return SunmiPayKernel.getInstance().mBasicOptV2.getSysParam("HardwareVersion");
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Increasing the KSN Value in DUKPT Mode
     * @param groupIndex key index in group,The index starts from 1
     */
    public void incAesDUKPTKsnSP(byte groupIndex) throws SPPedException {
        checkInit();
        if (groupIndex < 1 || groupIndex > 40) {
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        PedUtil.dukptIncreaseKSN(Keymapping.targetIndex(groupIndex));
    }

    /**
     * Increasing the KSN Value in DUKPT Mode
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     */
    public void incDUKPTKsnSP(byte keyIndex) throws SPPedException {
        checkInit();

        PedUtil.dukptIncreaseKSN(keyIndex);
    }

    /**
     * Turns on the key card to input the ID card first,
     * if not, the user will call SetPinPadID interface to set ID number
     *
     * @param expPinLen expected PIN length, example: <p>Input "6" if the pin length is fixed 6 digits
     *                  <p>Input "0,6" if the length is 0~6 digits
     * @param timeoutMs Timeout interval, in ms.
     * @param keyboardType: <p>
     *                      0x00: Touch screen pin plain input<p>
     *                      0x01: External secret key pin plaintext input (not supported yet)<p>
     *                      0x02: Accessible pin plaintext input<p>
     *                      0x10: Touch screen pin cipher input<p>
     *                      0x11: External secret key pin cipher input<p>
     *                      0x12: Accessible pin Ciphertext input<p>
     */
    public void inputPinSP(String expPinLen, long timeoutMs, byte keyboardType) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "expPinLen:" + expPinLen +
                "\ntimeoutMs:" + timeoutMs +
                "\nmode:"+  keyboardType);
        // A zero timeout is refused rather than treated as waiting forever.
        if(timeoutMs == 0){
            throw new SPPedException(AidlErrorCode.ERROR_NOT_SUPPORT);
        }
        int minInput = 0;
        int maxInput = 6;
        // "6" gives min and max of 6; "0,6" gives 0 and 6. If parsing fails, the defaults 0 and 6
        // stay, or a partly parsed minimum with the default maximum.
        String[] arrays = expPinLen.split(",");
        if(arrays.length > 0){
            try {
                minInput = Integer.parseInt(arrays[0]);
                maxInput = Integer.parseInt(arrays[arrays.length-1]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("pinPadType", 0);
        bundle.putInt("pinType", 0);
        bundle.putInt("minInput", minInput);
        bundle.putInt("maxInput", maxInput);
        bundle.putString("expLen", expPinLen);
        // The long timeout is narrowed to int, so values above Integer.MAX_VALUE milliseconds
        // wrap.
        bundle.putInt("timeout", (int)timeoutMs);
        // Sent as 1 for an ordered keypad and 0 for a shuffled one, per setKeyboardRandomSP.
        bundle.putInt("isOrderNumKey", isOrderNumKey);
        try {
            GUtil.printBundle(bundle);
            SunmiPayKernel.getInstance().mPinPadOptV2.startInputPin(bundle,new PinPadListenerV2.Stub() {
                @Override
                public void onPinLength(int len) {
                    LogUtil.e(TAG,"onPinLength:" + len);
                    // Only a length of zero is reported, as KEY_CLEAR; digit entries produce no
                    // key event.
                    if (mPedInputPinListener != null && len == 0) {
                        mPedInputPinListener.onKeyEventSP(EKeyCodeSP.KEY_CLEAR);
                    }
                }

                @Override
                public void onConfirm(int i, byte[] bytes) {
                    LogUtil.e(TAG,"onConfirm:" + i);
                    if (mPedInputPinListener != null) {
                        mPedInputPinListener.onKeyEventSP(EKeyCodeSP.KEY_ENTER);
                    }
                }

                @Override
                public void onCancel() {
                    if (mPedInputPinListener != null) {
                        mPedInputPinListener.onKeyEventSP(EKeyCodeSP.KEY_CANCEL);
                    }
                }

                @Override
                public void onError(int i) {
                    LogUtil.e(TAG,"onError:" + i);
                    if (mPedInputPinListener != null) {
                        // Errors reach the listener as KEY_CANCEL, the same as a user cancel.
                        mPedInputPinListener.onKeyEventSP(EKeyCodeSP.KEY_CANCEL);
                    }

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Obtaining a PIN in AES Mode
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param data expected PIN length, example: <p>Input "6" if the pin length is fixed 6 digits
     *                  <p>Input "0,6" if the length is 0~6 digits
     * @param algorithmType Description Algorithm type,{@link EAlgorithmTypeSP}
     * @param mode Description Method,
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_DEFAULT:} </p>
     *             MODE_CBC:  0  3 0 0 0 0 0 0  0x60          <p>
     *             MODE_ECB:  1  3 0 0 0 0 1 0  0x62           </p>
     *             {@link sunmi.paylib.adapter.utils.Constant#AES_GENERIC:}</p>
     *             MODE_CBC:  0x00  0b00000000
     *             MODE_ECB:  0x02  0b00000010             </p>
     * @return result
     */
    public SPDUKPTResult pinEndGetAesDUKPTPinSP(byte groupIndex, byte[] data, EAlgorithmTypeSP algorithmType, byte mode) throws SPPedException {
        checkInit();
        if (groupIndex < 1 || groupIndex > 40) {
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        return PinBlockImp.getInstance().getAesDUKPTPinBlock((byte)Keymapping.targetIndex(groupIndex), data, mode);
    }

    /**
     * Obtaining a PIN in DUKPT Mode
     *
     * The following scenarios require the interface caller to increase the value of the KSN.
     * Case 1 :If you want to input a PIN for several times
     * Case 2 :Your merchant account is capable of clearing settings before settlement for both requests and invalid requests
     *
     * @param keyIndex Key index in the group. The index starts from 1.
     * @param data expected PIN length, Case 1 :If you want to input a PIN for several times,
     *             default length。
     *
     * @return result
     * @deprecated
     */
    public SPDUKPTResult pinEndGetDUKPTPinSP(byte keyIndex, byte[] data, byte keyboardType) throws SPPedException {
        checkInit();

        return PinBlockImp.getInstance().getDUKPTPinBlock(keyIndex, data, keyboardType);
    }

    /**
     * Obtaining the PinBlock
     * The AES algorithm does not support index self-increase. If the algorithm is AS algorithm,
     * the input data should be integer multiples of 16 bytes
     *
     * @param keyIndex key index,The index starts from 1
     * @param data padding data
     * @param keyboardType Description Algorithm mode,
     *          {@link sunmi.paylib.adapter.utils.Constant#AES_DEFAULT:} <p>
     *          ECB_ENC: 0  3 0 0 0 0 1 0 1           0x65 <p>
     *          ECB_DEC: 1  3 0 0 0 0 1 1 0           0x66 <p>
     *          CBC_ENC: 2  3 0 0 0 0 1 1 1           0x67 <p>
     *          CBC_DEC: 3  3 0 0 0 0 0 0 0           0x70 <p>
     *          {@link sunmi.paylib.adapter.utils.Constant#AES_GENERIC:}
     *          <p>
     *          ECB_ENC: 0x20  0b00100000 <p>
     *          ECB_DEC: 0x21  0b00100001 <p>
     *          CBC_ENC: 0x22  0b00100010 <p>
     *          CBC_DEC: 0x23  0b00100011 <p>
     * @return result
     */
    public byte[] pinEndGetPinBlockSP(byte keyIndex, byte[] data, byte keyboardType) throws SPPedException {
        checkInit();

        return PinBlockImp.getInstance().getPinBlock(keyIndex, data, keyboardType);
    }

    /**
     * Verifying the Ciphertext Offline PIN
     *
     * @param keyIndex key index,The index starts from 1
     * @param sprsaPinKey plain PIN,{@link SPRSAPinKey}
     * @param keyboardType keyboard type
     *
     * @return result
     */
    public byte[] pinEndVerifyCipherPinSP(byte keyIndex, SPRSAPinKey sprsaPinKey, byte keyboardType) throws SPPedException {
        checkInit();
        try {
            Bundle pinCfg = new Bundle();
            pinCfg.putInt("offlineType", 1);
            pinCfg.putByteArray("modulus",sprsaPinKey.getModulusSP());
            pinCfg.putByteArray("exponent",sprsaPinKey.getExponentSP());
            pinCfg.putByteArray("random",sprsaPinKey.getIccRandomSP());
            Bundle bundle = new Bundle();
            int result = SunmiPayKernel.getInstance().mPinPadOptV2
                    .offlinePinVerify(pinCfg, bundle);
            if (result != 0) {
                throw new SPPedException(result);
            }
            // The two status bytes are returned in order sw1, sw2; each int from the bundle is
            // truncated to a byte.
            return new byte[]{(byte) bundle.getInt("sw1"), (byte) bundle.getInt("sw2")};

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }

    }

    /**
     * Verifying the Plaintext Offline PIN
     * Currently, only touchscreen verification is supported.
     * <p> If ID is not sent before, this interface is not used.
     * If ID is sent before, a dialog box is displayed. However,
     * the dialog box is closed after the interface is called. Therefore, please pay attention
     * @param keyIndex not used
     * @param keyboardType keyboard type
     *
     * @return result
     */
    public byte[] pinEndVerifyPlainPinSP(byte keyIndex, byte keyboardType) throws SPPedException {
        checkInit();
        try {
            Bundle pinCfg = new Bundle();
            pinCfg.putInt("offlineType", 0);
            Bundle bundle = new Bundle();
            int result = SunmiPayKernel.getInstance().mPinPadOptV2
                    .offlinePinVerify(pinCfg, bundle);
            if (result != 0) {
                throw new SPPedException(result);
            }
            return new byte[]{(byte) bundle.getInt("sw1"), (byte) bundle.getInt("sw2")};
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }

    }
    
    /**
     * Reading the RSA Key
     *
     * @param keyIndex key index,The index starts from 1
     * @return result {@link SPRSAKeyInfo}
     */
    public SPRSAKeyInfo readRSAKeySP(byte keyIndex) throws SPPedException {
        // No checkInit here either, so this works before init().
        return KeyImp.getInstance().readRSAKeySP(keyIndex);
    }

    /**
     * Performing RSA Encryption and Decryption Computation
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex key index,The index starts from 1
     * @param data encrypted plaintext or ciphertext
     * @return result
     */
    public SPRSARecoverInfo RSARecoverSP(byte keyIndex, byte[] data) throws SPPedException {
        checkInit();
        return KeyImp.getInstance().rsaCalculate(keyIndex, data);
    }

    /**
     * Setting the dual-tap keyboard language
     *
     * @param language language settings
     *                 0x00: No convert
     *                 0x0A: 10 ENGLISH
     *                 0x0B: 11  french
     */
    public void setDoubleTapKeyboardLanguageSP(byte language) throws SPPedException {
        // No checkInit; only needs the kernel's pin pad service.
        try {
            Bundle visualImpairmentParams = new Bundle();
            int ret = SunmiPayKernel.getInstance().mPinPadOptV2.getVisualImpairmentModeParam(visualImpairmentParams);
            LogUtil.e(TAG, "getVisualImpairmentModeParam Result:" + ret);
            // If reading the current parameters fails, nothing is changed and no exception is
            // thrown.
            if(ret == 0){
                if (language == (byte) 0x00) {
                    visualImpairmentParams.putInt("ttsLanguage", 1);
                } else if (language == (byte) 0x0A) {
                    visualImpairmentParams.putInt("ttsLanguage", 2);
                } else if (language == (byte) 0x0B) {
                    visualImpairmentParams.putInt("ttsLanguage", 3);
                } else {
                    // Unlisted language codes map to ttsLanguage 0.
                    visualImpairmentParams.putInt("ttsLanguage", 0);
                }
                int result = SunmiPayKernel.getInstance().mPinPadOptV2.setVisualImpairmentModeParam(visualImpairmentParams);
                LogUtil.e(TAG, "setVisualImpairmentModeParam Result:" + result);
                if(result != 0){
                    throw  new SPPedException(result);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }

    }

    public void setInputPinListenerSP(SPIPedInputPinListener listener) {
        this.mPedInputPinListener = listener;
    }

    /**
     * Synchronizing the KeyboardDisorder Status
     * @param keypadDisorder keypadDisorder set
     */
    public void setKeyboardRandomSP(boolean keypadDisorder) throws SPPedException {
        checkInit();
        // Stored inverted: a shuffled keypad gives 0 and an ordered one gives 1; used by the next
        // inputPinSP call.
        isOrderNumKey = !keypadDisorder?1:0;
    }

    /**
     * Setting the keypad type.(Set it before calling the input PIN)
     * Now only supports touch screen type, if only with external keypad, no need to set
     * Default is touch screen
     *
     * @param keyboard {@link sunmi.paylib.adapter.utils.Constant#KEYBORAD_PHYSICAL:}
     *                 {@link sunmi.paylib.adapter.utils.Constant#KEYBORAD_VIRTUAL:}
     */
    public void setKeyboardSP(byte keyboard) throws SPPedException {
        checkInit();
        try {
            // 0x01 is refused before any pin pad call; every other value selects the same pad
            // mode.
            if(keyboard == (byte)0x01){
                throw new SPPedException(AidlErrorCode.ERROR_NOT_SUPPORT);
            }
            Bundle bundle = new Bundle();
            int ret = SunmiPayKernel.getInstance().mPinPadOptV2.getPinPadMode(bundle);
            if(ret != 0){
                throw new SPPedException(ret);
            }
            bundle.putInt("visualImpairment", 1);
            bundle.putInt("normal", 0);
            int result = SunmiPayKernel.getInstance().mPinPadOptV2.setPinPadMode(bundle);
            if(result != 0){
                throw new SPPedException(result);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Setting the keypad type.(Set it before calling the input PIN)
     * Now only supports touch screen type, if only with external keypad, no need to set
     * Default is touch screen
     *
     * @param keybd keybd {@link sunmi.paylib.adapter.utils.Constant#KEYBORAD_PHYSICAL:}
     *                 {@link sunmi.paylib.adapter.utils.Constant#KEYBORAD_VIRTUAL:}
     */
    public void setKeyBoardTypeSP(int keybd) throws SPPedException {
        // Only type 2 is accepted and nothing is stored, matching getKeyBoardTypeSP, which always
        // returns 2.
        if(keybd != 2){
            throw new SPPedException(AidlErrorCode.ERROR_NOT_SUPPORT);
        }
    }

    /**
     * Writing TIK in AES DUKPT Mode
     * @param groupIndex :Key index in group,The index starts from 1
     * @param srcKeyIndex Index of the random decryption master key.
     *                    If it is plaintext input, index is set to 0
     * @param keyValue Write key
     * @param ksn response
     * @param checkMode key check parament
     * @param checkBuf key check value
     */
    public void writeAesDUKPTTIKSP(byte groupIndex, byte srcKeyIndex, byte[] keyValue, byte[] ksn, byte checkMode, byte[] checkBuf) throws RemoteException, SPPedException {
        checkInit();
        if ( groupIndex < 1 || groupIndex > 40) {
            throw new SPPedException(AidlErrorCode.ERROR_KEY_INDEX);
        }
        LogUtil.e(TAG, "groupIndex:" + groupIndex +
                "\nsrcKeyIndex:" + srcKeyIndex +
                "\nksn:" + ByteUtil.bytes2HexStr(ksn)+
                "\ncheckMode:" + checkMode);
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyValue", keyValue);
        bundle.putInt("kcvMode", PedUtil.processAesKcvMode(checkMode));
        // With checkMode 0 an empty check value is sent and checkBuf is not read at all, so it may
        // be null.
        if(checkMode == 0){
            bundle.putByteArray("checkValue", new byte[]{});
        }else{
            if(checkBuf == null || checkBuf.length == 0){
                throw  new SPPedException(AidlErrorCode.ERROR_PARAM);
            }
            // checkBuf is length-prefixed: byte 0 is the unsigned count of check-value bytes that
            // follow, e.g. {0x04, a, b, c, d} passes {a, b, c, d}; extra trailing bytes are
            // ignored.
            int length = checkBuf[0] & 0xff;
            // Rejects a declared length longer than the bytes actually present, so copyOfRange
            // never pads with zeros.
            if(length > checkBuf.length - 1 ){
                throw  new SPPedException(AidlErrorCode.ERROR_PARAM);
            }
            bundle.putByteArray("checkValue", Arrays.copyOfRange(checkBuf,1,length+1));
        }
        bundle.putByteArray("ksn", ksn);
        bundle.putInt("keyAlgType", 2);
        bundle.putInt("keyIndex", Keymapping.targetIndex(groupIndex));
        bundle.putBoolean("isEncrypt", false);
        bundle.putInt("keyLength", keyValue.length);
        KeyImp.getInstance().saveDUKPTKey(bundle);
    }

    /**
     * Writing an AES Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param srcKeyType  Index of the random decryption master key.<p>
     *                 {@link sunmi.paylib.adapter.utils.Constant#PED_TMK:} <p>
     *                 {@link sunmi.paylib.adapter.utils.Constant#PED_SMK:} <p>
     *                 {@link sunmi.paylib.adapter.utils.Constant#PED_AES_GENERIC:} <p>
     * @param srcKeyIndex Index of the random decryption master key.<p>
     *                    If it is plaintext input, index is set to 0
     * @param destKeyType Write key type
     * @param destKeyIndex  key index,The index starts from 1
     * @param destKeyValue key value
     * @param checkMode key check parament
     * @param checkBuf key check value
     */
    public void writeAesKeySP(byte srcKeyType, byte srcKeyIndex, byte destKeyType,
                            byte destKeyIndex, byte[] destKeyValue, EAesCheckModeSP checkMode, byte[] checkBuf) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "srcKeyType:" + srcKeyType +
                "\nsrcKeyIndex:" + srcKeyIndex +
                "\ndestKeyType:" + destKeyType +
                "\ndestKeyIndex:" + destKeyIndex +
                "\ncheckMode:" + checkMode.name());
        Bundle bundle = new Bundle();
        // Only these three checkMode values are accepted; anything else is rejected by the default
        // branch before the key is saved.
        bundle.putInt("keyType", PedUtil.parseAesToTargetType(destKeyType));
        bundle.putByteArray("keyValue", destKeyValue);
        bundle.putInt("encryptIndex", srcKeyIndex);
        // Source index 0 marks a plaintext key value; nonzero means it is encrypted under that
        // index.
        bundle.putBoolean("isEncrypt", srcKeyIndex==0?false:true);
        bundle.putInt("keyIndex", destKeyIndex);
        bundle.putInt("keyAlgType", 2);
        bundle.putInt("encryptIndex", srcKeyIndex);
        byte[] kcvInData;
        byte kcvMacType;
        byte[] checkValue;
        switch (checkMode){
            case KCV_MAC_INPUT_DATA:
                bundle.putInt("kcvMode", 3);
                // Layout of checkBuf here: [len][len bytes of KCV input][MAC type][check
                // length][check bytes]; the +3 covers the len byte, the MAC type byte and the
                // check-length byte.
                int lenLength = checkBuf[0] & 0xff;
                if(lenLength + 3 > checkBuf.length){
                    throw new SPPedException(AidlErrorCode.ERROR_PARAM);
                }
                kcvInData = new byte[lenLength];
                System.arraycopy(checkBuf,1,kcvInData,0,lenLength);
                kcvMacType = checkBuf[lenLength+1];
                int kcvCheckLength = checkBuf[lenLength+2] & 0xff;
                checkValue = new byte[kcvCheckLength];
                // The check bytes start at lenLength+3, so they fit only while kcvCheckLength <=
                // checkBuf.length - 3 - lenLength; this test is the same bound, e.g. length 10,
                // lenLength 2 allows at most 5 check bytes.
                if(kcvCheckLength >= (checkBuf.length - 2 - lenLength)){
                    throw new SPPedException(AidlErrorCode.ERROR_PARAM);
                }
                System.arraycopy(checkBuf,lenLength+3,checkValue,0,kcvCheckLength);
                bundle.putByteArray("checkValue", checkValue);
                bundle.putByteArray("kcvInData", kcvInData);
                bundle.putInt("kcvMacType", PedUtil.processMacType(kcvMacType));
                break;
            case KCV_ENCRYPT_0:
                bundle.putByteArray("checkValue", checkBuf);
                bundle.putInt("kcvMode", 1);
                break;
            case KCV_NONE:
                bundle.putInt("kcvMode", 0);
                break;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }

        KeyImp.getInstance().saveMKSKKey(bundle);
    }

    public void writeAesKeySP(EPedKeyTypeSP srcKeyType, byte srcKeyIndex,
                              byte destKeyIndex, byte[] destKeyValue, EAesCheckModeSP checkMode,
                              byte[] checkBuf) throws SPPedException {
        // The byte overload takes destKeyType then destKeyIndex: 0x20 (AES generic key) goes in
        // the destKeyType slot and destKeyIndex in the destKeyIndex slot.
        writeAesKeySP((byte) srcKeyType.ordinal(), srcKeyIndex, (byte) 0x20, destKeyIndex, destKeyValue, checkMode, checkBuf);

    }

    /**
     * Generic interface for saving keys
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param srcKeyType Index of the random decryption master key.<p>
     * @param srcKeyIndex Index of the random decryption master key.<p>
     *                    If it is plaintext input, index is set to 0
     * @param destKeyType Write key type,{@link EPedKeyTypeSP}
     * @param destKeyIndex  key index,The index starts from 1
     * @param destKeyValue key value
     * @param checkMode key check parament,{@link ECheckModeSP}
     * @param checkBuf key check value
     * <p>  support endcipher,decipher,mac key type<p>
     * PED_UNDEFINE_DATA | PED_ENCRYPT_DATA | PED_DECRYPT_DATA
     */
    public void writeKeySP(EPedKeyTypeSP srcKeyType, byte srcKeyIndex, EPedKeyTypeSP destKeyType, byte destKeyIndex, byte[] destKeyValue, ECheckModeSP checkMode, byte[] checkBuf) throws SPPedException {
        checkInit();
        // Master/session key indexes are limited to 1..99.
        if(destKeyIndex < 1 || destKeyIndex > 99){
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        LogUtil.e(TAG, "srcKeyType:" +  srcKeyType.name()+
                "\nsrcKeyIndex:" + srcKeyIndex +
                "destKeyType:" + destKeyType.name()+
                "\ndestkeyIndex:"+ destKeyIndex +
                "\ncheckMode:" + checkMode.name());
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", PedUtil.processKeyTypeToTarget(destKeyType));
        bundle.putByteArray("keyValue", destKeyValue);
        bundle.putInt("kcvMode", PedUtil.processKcvMode(checkMode));
        if (checkMode == ECheckModeSP.KCV_MAC_INPUT_DATA) {
            // Same checkBuf layout as the AES variant; checkBuf must be non-null for this mode,
            // since byte 0 is read unconditionally.
            int lenLength = checkBuf[0] & 0xff;
            if(lenLength + 3 > checkBuf.length){
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
            }
            byte[] kcvInData = new byte[lenLength];
            System.arraycopy(checkBuf,1,kcvInData,0,lenLength);
            byte kcvMacType = checkBuf[lenLength+1];
            int kcvCheckLength = checkBuf[lenLength+2] & 0xff;
            byte[] checkValue = new byte[kcvCheckLength];
            if(kcvCheckLength >= (checkBuf.length - 2 - lenLength)){
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
            }
            System.arraycopy(checkBuf,lenLength+3,checkValue,0,kcvCheckLength);
            bundle.putByteArray("checkValue", checkValue);
            bundle.putByteArray("kcvInData", kcvInData);
            bundle.putInt("kcvMacType", PedUtil.processMacType(kcvMacType));
        } else {
            bundle.putByteArray("checkValue", checkBuf);
        }
        bundle.putInt("encryptIndex", srcKeyIndex);
        bundle.putInt("keyIndex", destKeyIndex);
        // Source index 0 means the key value is written in plaintext; any other index names the
        // key that encrypts it.
        bundle.putBoolean("isEncrypt", srcKeyIndex==0?false:true);
        // Enum ordinals above 8 are treated as AES (alg type 2) and the rest as DES (alg type 1),
        // so reordering EPedKeyTypeSP changes which algorithm a key is stored under.
        bundle.putInt("keyAlgType", destKeyType.ordinal() > 8 ? 2 : 1);
        KeyImp.getInstance().saveMKSKKey(bundle);
    }

    /**
     * Writing an RSA Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param keyIndex The master password index, starting from 0, has a key.
     *                 No parameter is required
     * @param keyInfo key value,{@link SPRSAKeyInfo}
     */
    public void writeRSAKeySP(byte keyIndex, SPRSAKeyInfo keyInfo) throws SPPedException {
        checkInit();
        KeyImp.getInstance().writeRSAKeySP(keyIndex, keyInfo);
    }

    public void writeSaltKeySP(byte[] keyValue) throws SPPedException {
        checkInit();
        Bundle bundle = new Bundle();
        // The salt key always goes to index 1 as a plaintext key with no check value.
        bundle.putInt("keyType", 4);
        bundle.putByteArray("keyValue", keyValue);
        bundle.putInt("kcvMode", 0);
        bundle.putInt("keyIndex", 1);
        bundle.putBoolean("isEncrypt", false);
        bundle.putInt("keyAlgType", 1);
        KeyImp.getInstance().saveMKSKKey(bundle);
    }

    /**
     * Writing a TIK Key
     * Timeout is 30 seconds. If the timeout period is exceeded, a timeout exception is thrown
     *
     * @param groupIndex key index in group,The index starts from 1
     * @param srcKeyIndex Index of the random decryption master key.<p>
     *                    If it is plaintext input, index is set to 0
     * @param keyValue key value
     * @param ksn The response carries KSN. The value must be 10 bytes.
     * @param checkMode key check parameter,{@link ECheckModeSP}
     *  @param checkBuf key check value
     */
    public void writeTIKSP(byte groupIndex, byte srcKeyIndex, byte[] keyValue, byte[] ksn, ECheckModeSP checkMode, byte[] checkBuf) throws SPPedException {
        checkInit();
        LogUtil.e(TAG, "groupIndex:" + groupIndex +
                "\nsrcKeyIndex:" + srcKeyIndex +
                "\nksn:" + ByteUtil.bytes2HexStr(ksn)+
                "\ncheckMode:" + checkMode);
        // DES DUKPT group indexes range 1..99 and are stored unmapped, unlike the AES DUKPT path.
        if ( groupIndex < 1 || groupIndex > 99) {
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyValue", keyValue);
        bundle.putInt("kcvMode", PedUtil.processKcvMode(checkMode));
        if (checkMode != ECheckModeSP.KCV_MAC_INPUT_DATA){
            bundle.putByteArray("checkValue", checkBuf);
        }else {
            // Same [len][input][MAC type][check length][check bytes] layout as writeKeySP, but
            // without the lenLength + 3 bound first, so a short checkBuf here surfaces as an array
            // index exception rather than ERROR_PARAM.
            int lenLength = checkBuf[0] & 0xff;
            byte[] kcvInData = new byte[lenLength];
            System.arraycopy(checkBuf,1,kcvInData,0,lenLength);
            byte kcvMacType = checkBuf[lenLength+1];
            int kcvCheckLength = checkBuf[lenLength+2] & 0xff;
            byte[] checkValue = new byte[kcvCheckLength];
            if(kcvCheckLength >= (checkBuf.length - 2 - lenLength)){
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
            }
            System.arraycopy(checkBuf,lenLength+3,checkValue,0,kcvCheckLength);
            bundle.putByteArray("checkValue", checkValue);
            bundle.putByteArray("kcvInData", kcvInData);
            bundle.putInt("kcvMacType", PedUtil.processMacType(kcvMacType));
        }
        bundle.putByteArray("ksn", ksn);
        bundle.putInt("encryptIndex", srcKeyIndex);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", groupIndex);
        bundle.putBoolean("isEncrypt", srcKeyIndex==0?false:true);
        bundle.putInt("keyLength", keyValue.length);
        KeyImp.getInstance().saveDUKPTKey(bundle);
    }

    public void onRecycle() {
        isInit = false;
    }

    public int getKeyBoardTypeSP() { return 2; }
}
