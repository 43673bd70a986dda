// Stand-in for the AIDL interface woyou.aidlservice.jiuiv5.ICallback (the result callback of the Sunmi printer service; SunmiDriver passes null), written from the calls in
// this tree. A remote service is not rebuilt: asInterface returns only a binder of this process
// that implements it (none exists on a device without the service), else null.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // AIDL would wrap a remote binder in a Proxy; here null.
            return local instanceof ICallback ? (ICallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
