// Stand-in for the AIDL interface com.xcheng.printerservice.IPrinterService (the Positivo/xcheng printer service, used by PositivoDriver), written from the calls in
// this tree. A remote service is not rebuilt: asInterface returns only a binder of this process
// that implements it (none exists on a device without the service), else null.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
    void printerInit(IPrinterCallback callback) throws RemoteException;

    void printTextWithAttributes(String text, java.util.Map attributes, IPrinterCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException;

    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // An AIDL-generated asInterface would wrap a remote binder in a Proxy; this gives
            // null.
            return local instanceof IPrinterService ? (IPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
