// Stand-in for the AIDL interface com.iposprinter.iposprinterservice.IPosPrinterCallback (the iPOS printer service's result callback, used by IPosPrinter), written from the calls in
// this tree. A remote service is not rebuilt: asInterface returns only a binder of this process
// that implements it (none exists on a device without the service), else null.
package com.iposprinter.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosPrinterCallback extends IInterface {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    abstract class Stub extends Binder implements IPosPrinterCallback {
        private static final String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL-generated code would wrap
            // it in a Proxy.
            return local instanceof IPosPrinterCallback ? (IPosPrinterCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
