// Stand-in for the Sunmi pay SDK's PIN entry callback (an AIDL interface). Only the local Stub is
// needed: the PinPadOptV2 stand-in runs in this process and calls the listener directly.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PinPadListenerV2 extends IInterface {

    /** Called once a key is pressed, with the number of digits entered so far. */
    void onPinLength(int length) throws RemoteException;

    void onConfirm(int type, byte[] pinBlock) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * Unlike an AIDL Stub, this attaches no descriptor, so queryLocalInterface finds nothing.
     */
    abstract class Stub extends Binder implements PinPadListenerV2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
