package sunmi.paylib.adapter.spiped;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

import java.util.Arrays;

import sunmi.paylib.adapter.bean.EPedMacModeSP;
import sunmi.paylib.adapter.bean.SPDUKPTResult;
import sunmi.paylib.adapter.exception.SPPedException;

/**
 * MAC computation through the security service, with the MAC key of a master/session slot or with
 * a DUKPT key (keySelect 1 in the request bundle).
 */
public class MacCalcImp {

    private MacCalcImp() {
    }

    public static MacCalcImp getInstance() {
        return Singleton.getObjectInstance(MacCalcImp.class);
    }

    byte[] calcMac(byte keyIndex, byte[] data, int mode) throws SPPedException {
        Bundle bundle = new Bundle();
        // keySelect 0 picks the master/session MAC key; DUKPT bundles carry 1.
        bundle.putInt("keySelect", 0);
        bundle.putInt("keyIndex", keyIndex);
        bundle.putInt("macType", mode);
        bundle.putByteArray("dataIn", data);
        return mac(bundle);
    }

    /** The mode's ordinal is the MAC type, as SPIPed does for its other enum modes. */
    byte[] calcMac(byte keyIndex, byte[] data, EPedMacModeSP mode) throws SPPedException {
        return calcMac(keyIndex, data, mode.ordinal());
    }

    /** The caller adds the KSN. */
    SPDUKPTResult dukptCalcMac(Bundle keyData) throws SPPedException {
        SPDUKPTResult result = new SPDUKPTResult();
        result.setResultSP(mac(keyData));
        return result;
    }

    private byte[] mac(Bundle bundle) throws SPPedException {
        // The MAC is trimmed to the length the service answers, at most these 16 bytes.
        byte[] out = new byte[16];
        try {
            return Arrays.copyOf(out, KeyImp.check(KeyImp.security().calcMac(bundle, out)));
        } catch (RemoteException e) {
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }
}
