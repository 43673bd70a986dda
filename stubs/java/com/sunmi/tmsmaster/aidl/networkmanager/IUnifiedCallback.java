// Stand-in for the Sunmi TMS reply callback (an AIDL interface): the service answers with a string.
// Only the local Stub is needed here.
package com.sunmi.tmsmaster.aidl.networkmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUnifiedCallback extends IInterface {
    void onCall(String response) throws RemoteException;

    /**
     * Unlike an AIDL Stub, this one attaches no descriptor and has no onTransact.
     */
    abstract class Stub extends Binder implements IUnifiedCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
