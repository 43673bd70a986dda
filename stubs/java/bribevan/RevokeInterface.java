// Stand-in for the CAPK revocation interface, pool binder 2 of the EMV service (package wangpos.sdk4.emv) that bribevan binds to
// through BinderPoolManager. The service and its interface definitions exist only on the device;
// written from the callers in this tree, not from the vendor's code.
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** AIDL-style interface; callers use only Stub.asInterface (and EmvCallback.Stub as a base class). */
public interface RevokeInterface extends IInterface {
    /**
     * Unlike an AIDL-generated Stub, this has no onTransact, so calls arriving over Binder reach
     * no method.
     */
    abstract class Stub extends Binder implements RevokeInterface {
        static final String DESCRIPTOR = "wangpos.sdk4.emv.IRevokeInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RevokeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RevokeInterface ? (RevokeInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements RevokeInterface {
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
