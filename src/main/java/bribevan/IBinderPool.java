/*
 * Client half of a binder interface whose one call maps an integer code to another service binder.
 * asInterface wraps a raw IBinder, and Proxy sends getBinder as a transaction, with a static
 * default implementation as fallback.
 */
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {

    public abstract static class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "wangpos.sdk4.emv.IBinderPool";

        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A null binder yields null; a binder from this process that answers the
                // descriptor is returned as the local object, and any other binder is wrapped in a
                // new Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IBinderPool) ? (IBinderPool) iin : new IBinderPool.Stub.Proxy(obj);
            }
        }

        public static IBinderPool getDefaultImpl() {
            return IBinderPool.Stub.Proxy.sDefaultImpl;
        }

        static class Proxy implements IBinderPool {
            public static IBinderPool sDefaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public IBinder getBinder(int binderCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder binder;
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.emv.IBinderPool");
                    _data.writeInt(binderCode);
                    // transact returns false when the call goes unhandled; only then, and only
                    // with a default set, is the call delegated, and finally still recycles both
                    // parcels.
                    if (!this.remote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // 远程调用失败时交给默认实现处理
                        binder = ((Proxy) Stub.getDefaultImpl()).getBinder(binderCode);
                        return binder;
                    }

                    // Rethrows an exception that the service wrote into the reply, before the
                    // binder is read.
                    _reply.readException();
                    binder = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return binder;
            }
        }
    }
}
