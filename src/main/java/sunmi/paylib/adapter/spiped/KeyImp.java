/*
 * Wraps the security service's key calls. Each method forwards its arguments and passes the
 * service's int answer through check, which returns it as an output length or throws it as an
 * SPPedException. A RemoteException from the binder becomes ERROR_REMOTE. Calls with output fill a
 * fixed buffer and trim it to the returned length. The service is looked up through the pay kernel
 * on every call.
 */
package sunmi.paylib.adapter.spiped;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

import java.util.Arrays;

import sunmi.paylib.LogUtil;
import sunmi.paylib.SunmiPayKernel;
import sunmi.paylib.adapter.bean.EPedKeyTypeSP;
import sunmi.paylib.adapter.bean.SPRSAKeyInfo;
import sunmi.paylib.adapter.bean.SPRSARecoverInfo;
import sunmi.paylib.adapter.exception.SPPedException;

/**
 * Key storage through the security service: master/session and DUKPT keys, check values and RSA
 * keys. A negative service answer is thrown as SPPedException with that code.
 */
public class KeyImp {
    private static final String TAG = "KeyImp";

    private KeyImp() {
    }

    public static KeyImp getInstance() {
        return Singleton.getObjectInstance(KeyImp.class);
    }

    /**
     * The bundle goes to the service unchanged, so the caller sets its keys.
     */
    void saveMKSKKey(Bundle bundle) throws SPPedException {
        try {
            check(security().saveKey(bundle));
        } catch (RemoteException e) {
            // The remote failure's detail is dropped, and callers see only ERROR_REMOTE.
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    void saveDUKPTKey(Bundle bundle) throws SPPedException {
        try {
            check(security().saveDukptKey(bundle));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /** A key type that has no master/session slot (TIK, AES_TIK) deletes nothing and reports nothing. */
    void deleteKey(byte keyIndex, EPedKeyTypeSP keyType) throws SPPedException {
        int target;
        try {
            // processKeyTypeToTarget throws for a type with no master/session target. That case is
            // logged, and the method returns without calling the service.
            target = PedUtil.processKeyTypeToTarget(keyType);
        } catch (SPPedException e) {
            LogUtil.e(TAG, "deleteKey: no slot for " + keyType);
            return;
        }
        try {
            check(security().deleteKey(keyIndex, target));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    byte[] getKcvSP(EPedKeyTypeSP keyType, byte keyIndex, byte kcvMode, byte[] pinData) throws SPPedException {
        // Sixteen bytes hold the check value. The service's answer is the number of bytes it
        // wrote, so an answer of 3 yields a 3-element array.
        byte[] out = new byte[16];
        try {
            int len = check(security().getKcv(PedUtil.processKeyTypeToTarget(keyType), keyIndex, kcvMode, out));
            return Arrays.copyOf(out, len);
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /** keyLength is the modulus size in bits. */
    void genRSAKey(byte keyIndex, byte keyType, short keyLength, byte mode) throws SPPedException {
        try {
            check(security().genRsaKey(keyIndex, keyLength));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Modulus and exponent go under the bundle keys "modulus" and "exponent", the same keys
     * readRSAKeySP reads back.
     */
    void writeRSAKeySP(byte keyIndex, SPRSAKeyInfo keyInfo) throws SPPedException {
        Bundle bundle = new Bundle();
        bundle.putByteArray("modulus", keyInfo.getModulusSP());
        bundle.putByteArray("exponent", keyInfo.getExponentSP());
        try {
            check(security().writeRsaKey(keyIndex, bundle));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    SPRSAKeyInfo readRSAKeySP(byte keyIndex) throws SPPedException {
        Bundle bundle = new Bundle();
        try {
            check(security().readRsaKey(keyIndex, bundle));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
        // The service fills the bundle, and Bundle.getByteArray gives null for any key it did not
        // set.
        return new SPRSAKeyInfo(bundle.getByteArray("modulus"), bundle.getByteArray("exponent"));
    }

    SPRSARecoverInfo rsaCalculate(byte keyIndex, byte[] data) throws SPPedException {
        // 512 bytes hold the output of a key of up to 4096 bits.
        byte[] out = new byte[512];
        try {
            int len = check(security().rsaRecover(keyIndex, data, out));
            return new SPRSARecoverInfo(Arrays.copyOf(out, len));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Read from the kernel on each call rather than held in a field.
     */
    static SecurityOptV2 security() {
        return SunmiPayKernel.getInstance().mSecurityOptV2;
    }

    /** Returns a non-negative service answer; throws a negative one. */
    static int check(int ret) throws SPPedException {
        // Zero passes through as a valid length, so an empty result comes back as an empty array.
        if (ret < 0) {
            throw new SPPedException(ret);
        }
        return ret;
    }
}
