// Stand-in for the EMV parameters interface, pool binder 3 of the EMV service (package wangpos.sdk4.emv) that bribevan binds to
// through BinderPoolManager. The service and its interface definitions exist only on the device;
// written from the callers in this tree, not from the vendor's code.
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** AIDL-style interface; callers use only Stub.asInterface (and EmvCallback.Stub as a base class). */
public interface EmvParamInterface extends IInterface {
    /**
     * Binder's default onTransact rejects call codes here, while AIDL-generated stubs dispatch
     * them to methods.
     */
    abstract class Stub extends Binder implements EmvParamInterface {
        static final String DESCRIPTOR = "wangpos.sdk4.emv.IEmvParamInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EmvParamInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EmvParamInterface ? (EmvParamInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements EmvParamInterface {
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
