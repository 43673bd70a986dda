/*
 * Defines a one-method Binder callback that carries a Bundle result between processes. Stub is the
 * receiving side: onTransact checks the interface token, reads a presence flag and the Bundle, and
 * dispatches to sendResult. Proxy is the sending side: it writes the same token, flag and Bundle
 * in that order and sends them one-way. asInterface picks between the local object and a Proxy,
 * and an optional default implementation shared by the whole process takes calls the remote side
 * does not accept.
 */
package android.app.sunmi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISunmiRemoteCallback extends IInterface {

    void sendResult(Bundle result) throws RemoteException;

    public static abstract class Stub extends Binder implements ISunmiRemoteCallback {
        private static final String DESCRIPTOR = "android.app.sunmi.ISunmiRemoteCallback";

        /**
         * Only transaction code besides the built-in interface query; Proxy and onTransact must
         * use the same value.
         */
        static final int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder whose object lives in this process gives that
         * object, so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static ISunmiRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ISunmiRemoteCallback) {
                return (ISunmiRemoteCallback) localInterface;
            }
            return new ISunmiRemoteCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendResult:
                    // Fails unless the caller wrote the matching token, as Proxy does first; the
                    // reads after it must mirror Proxy's write order, int flag then Bundle.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Nothing is written to reply, since Proxy sends with FLAG_ONEWAY and passes
                    // no reply parcel.
                    this.sendResult(_arg0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISunmiRemoteCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the remote sendResult; on a false
                    // status the call is replayed on the default implementation, if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendResult, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendResult(result);
                    }
                } finally {
                    // Runs on success and on exception, so the obtained parcel is recycled either
                    // way.
                    _data.recycle();
                }
            }

            public static ISunmiRemoteCallback sDefaultImpl;
        }

        /**
         * The default can be stored once: a call after one was stored throws, and a null argument
         * stores nothing and returns false.
         */
        public static boolean setDefaultImpl(ISunmiRemoteCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISunmiRemoteCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    class Default implements ISunmiRemoteCallback {
        @Override
        public void sendResult(Bundle result) throws RemoteException {

        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
