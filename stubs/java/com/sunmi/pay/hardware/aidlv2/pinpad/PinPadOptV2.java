// Stand-in for the Sunmi pay SDK's PIN pad service (reached as SunmiPayKernel.mPinPadOptV2). This
// software device has no keypad, so no PIN is ever entered: an entry ends, on its own thread, with
// onCancel when cancelInputPin is called or with onError(ERROR_INPUT_TIMEOUT) when its "timeout" (ms)
// passes, and PIN block or offline PIN requests answer ERROR_INPUT_PIN. Pad and accessibility
// settings are kept in memory.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

public class PinPadOptV2 {
    private static final int DEFAULT_TIMEOUT_MS = 60000;

    private final Bundle padMode = new Bundle();
    private final Bundle visualImpairmentParam = new Bundle();
    private Thread entry;

    /** Shows the PIN pad for an entry that ends in a PIN block. */
    public void initPinPadEx(Bundle config, PinPadListenerV2 listener) throws RemoteException {
        startEntry(config, listener);
    }

    /** Shows the PIN pad for a plain entry; the block is asked for later with getPinBlock. */
    public void startInputPin(Bundle config, PinPadListenerV2 listener) throws RemoteException {
        startEntry(config, listener);
    }

    public synchronized void cancelInputPin() throws RemoteException {
        if (entry != null) {
            entry.interrupt();
            entry = null;
        }
    }

    /** Returns the block length, or an error code: no PIN has been entered on this device. */
    public int getPinBlock(Bundle config, byte[] pinBlock) throws RemoteException {
        return AidlErrorCode.ERROR_INPUT_PIN.getCode();
    }

    public int offlinePinVerify(Bundle config, Bundle result) throws RemoteException {
        return AidlErrorCode.ERROR_INPUT_PIN.getCode();
    }

    public synchronized int getPinPadMode(Bundle out) throws RemoteException {
        out.putAll(padMode);
        return 0;
    }

    public synchronized int setPinPadMode(Bundle mode) throws RemoteException {
        padMode.putAll(mode);
        return 0;
    }

    public synchronized int getVisualImpairmentModeParam(Bundle out) throws RemoteException {
        out.putAll(visualImpairmentParam);
        return 0;
    }

    public synchronized int setVisualImpairmentModeParam(Bundle param) throws RemoteException {
        visualImpairmentParam.putAll(param);
        return 0;
    }

    private synchronized void startEntry(Bundle config, PinPadListenerV2 listener) throws RemoteException {
        cancelInputPin();
        int timeout = config.getInt("timeout", DEFAULT_TIMEOUT_MS);
        entry = new Thread(() -> {
            try {
                try {
                    Thread.sleep(timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    listener.onCancel();
                    return;
                }
                listener.onError(AidlErrorCode.ERROR_INPUT_TIMEOUT.getCode());
            } catch (RemoteException ignored) {
                // the listener is local; nothing to report to
            }
        }, "PinPadOptV2-entry");
        entry.start();
    }
}
