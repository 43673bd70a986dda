// Stand-in for the AIDL interface com.xcheng.printerservice.IPrinterCallback (the result callback of the Positivo/xcheng printer service; PositivoDriver passes null), written from the calls in
// this tree. A remote service is not rebuilt: asInterface returns only a binder of this process
// that implements it (none exists on a device without the service), else null.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

    abstract class Stub extends Binder implements IPrinterCallback {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // AIDL would wrap a remote binder in a Proxy; this gives null.
            return local instanceof IPrinterCallback ? (IPrinterCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
