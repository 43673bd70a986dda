/*
 * Runs cipher calls on the security service with master/session data keys or DUKPT keys. It takes
 * the service from KeyImp.security() and passes answers through KeyImp.check, so a negative answer
 * becomes an SPPedException and a binder failure becomes ERROR_REMOTE. Encrypt and decrypt of each
 * kind differ only in the service method they call.
 */
package sunmi.paylib.adapter.spiped;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

import java.util.Arrays;

import sunmi.paylib.adapter.bean.SPDUKPTResult;
import sunmi.paylib.adapter.exception.SPPedException;

/**
 * Data encryption and decryption through the security service, with master/session data keys or
 * DUKPT keys. type is the chaining mode: 0 ECB, 1 CBC, 2 OFB, 3 CFB.
 */
public class KeyOperationImp {

    private KeyOperationImp() {
    }

    public static KeyOperationImp getInstance() {
        return Singleton.getObjectInstance(KeyOperationImp.class);
    }

    byte[] dataEncrypt(byte keyIndex, byte[] dataIn, int type, byte[] iv) throws SPPedException {
        // The output buffer is as long as the input and is trimmed to the length the service
        // returns; 16 bytes in with an answer of 8 gives back the first 8 bytes.
        byte[] out = new byte[dataIn.length];
        try {
            return Arrays.copyOf(out, KeyImp.check(KeyImp.security().dataEncrypt(keyIndex, dataIn, type, iv, out)));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    byte[] dataDecrypt(byte keyIndex, byte[] dataIn, int type, byte[] iv) throws SPPedException {
        byte[] out = new byte[dataIn.length];
        try {
            return Arrays.copyOf(out, KeyImp.check(KeyImp.security().dataDecrypt(keyIndex, dataIn, type, iv, out)));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /** keyType is the DUKPT key variant; the result carries the KSN of the slot after the call. */
    SPDUKPTResult encryptDUKPT(byte index, int keyType, int type, byte[] iv, byte[] dataIn) throws SPPedException {
        return dukpt(index, keyType, type, iv, dataIn, true);
    }

    SPDUKPTResult decryptDUKPT(byte index, int keyType, int type, byte[] iv, byte[] dataIn) throws SPPedException {
        return dukpt(index, keyType, type, iv, dataIn, false);
    }

    private SPDUKPTResult dukpt(byte index, int keyType, int type, byte[] iv, byte[] dataIn, boolean encrypt)
            throws SPPedException {
        byte[] out = new byte[dataIn.length];
        int len;
        try {
            // The flag picks the service method, and every other argument is the same in both
            // directions.
            len = KeyImp.check(encrypt
                    ? KeyImp.security().dukptEncrypt(index, keyType, type, iv, dataIn, out)
                    : KeyImp.security().dukptDecrypt(index, keyType, type, iv, dataIn, out));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        SPDUKPTResult result = new SPDUKPTResult();
        result.setResultSP(Arrays.copyOf(out, len));
        // The KSN is read after the cipher call, so it shows the slot's state once the call has
        // run; reading it earlier would miss any change the call made.
        result.setKsnSP(PedUtil.getCurrentDesKsn(index));
        return result;
    }
}
