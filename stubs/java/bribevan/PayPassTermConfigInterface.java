// Stand-in for the PayPass terminal configuration interface, pool binder 8 of the EMV service (package wangpos.sdk4.emv) that bribevan binds to
// through BinderPoolManager. The service and its interface definitions exist only on the device;
// written from the callers in this tree, not from the vendor's code.
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** AIDL-style interface; callers use only Stub.asInterface (and EmvCallback.Stub as a base class). */
public interface PayPassTermConfigInterface extends IInterface {
    /**
     * Binder's default onTransact rejects call codes here, while AIDL-generated stubs dispatch
     * them to methods.
     */
    abstract class Stub extends Binder implements PayPassTermConfigInterface {
        static final String DESCRIPTOR = "wangpos.sdk4.emv.IPayPassTermConfigInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PayPassTermConfigInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PayPassTermConfigInterface ? (PayPassTermConfigInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements PayPassTermConfigInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
