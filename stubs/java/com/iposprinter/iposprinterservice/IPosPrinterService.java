// Stand-in for the AIDL interface com.iposprinter.iposprinterservice.IPosPrinterService (the iPOS printer service, used by IPosPrinter), written from the calls in
// this tree. A remote service is not rebuilt: asInterface returns only a binder of this process
// that implements it (none exists on a device without the service), else null.
package com.iposprinter.iposprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosPrinterService extends IInterface {
    void printerInit(IPosPrinterCallback callback) throws RemoteException;

    void setPrinterPrintDepth(int depth, IPosPrinterCallback callback) throws RemoteException;

    void setPrinterPrintAlignment(int alignment, IPosPrinterCallback callback) throws RemoteException;

    void printSpecifiedTypeText(String text, String typeface, int fontSize, IPosPrinterCallback callback) throws RemoteException;

    void printBitmap(int alignment, int bitmapSize, Bitmap bitmap, IPosPrinterCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, IPosPrinterCallback callback) throws RemoteException;

    void printerPerformPrint(int feedLines, IPosPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPosPrinterService {
        private static final String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL-generated code would wrap
            // it in a Proxy, so no real printer service is reached.
            return local instanceof IPosPrinterService ? (IPosPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
