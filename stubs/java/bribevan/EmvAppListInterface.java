// Stand-in for the application list (AID parameters) interface, pool binder 0 of the EMV service (package wangpos.sdk4.emv) that bribevan binds to
// through BinderPoolManager. The service and its interface definitions exist only on the device;
// written from the callers in this tree, not from the vendor's code.
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL-style interface. The Proxy marshals each call as the interface token, then the argument,
 * on transaction code FIRST_CALL_TRANSACTION + its position below, and reads the reply.
 */
public interface EmvAppListInterface extends IInterface {
    int getTerminalStatus(String value) throws RemoteException;
    int getAppIndex(String value) throws RemoteException;
    int getLimitFlag(int value) throws RemoteException;
    byte[] readAppList() throws RemoteException;
    void setIssuerData(byte[] value) throws RemoteException;
    void setCardData(byte[] value) throws RemoteException;
    void setTransactionData(byte[] value) throws RemoteException;
    void setAppParameters(byte[] value) throws RemoteException;
    void setTagValue(byte[] value) throws RemoteException;
    void setKernelData(byte[] value) throws RemoteException;
    void setAppSignature(byte[] value) throws RemoteException;
    void setTerminalData(byte[] value) throws RemoteException;
    void setAcquirerData(byte[] value) throws RemoteException;
    void setAppData(byte[] value) throws RemoteException;
    void setCvmData(byte[] value) throws RemoteException;
    void setTerminalAid(String value) throws RemoteException;
    void setAppOption(String value) throws RemoteException;
    void setMerchantId(String value) throws RemoteException;
    void setCardholderName(String value) throws RemoteException;
    void setServiceCode(String value) throws RemoteException;
    void setTerminalCapability(String value) throws RemoteException;
    void setAppName(String value) throws RemoteException;
    void setAppFlow(String value) throws RemoteException;
    void setAppLabel(String value) throws RemoteException;
    void setAppVersion(String value) throws RemoteException;
    void setAppPreferredName(String value) throws RemoteException;
    void setAppAid(String value) throws RemoteException;
    void setLanguage(String value) throws RemoteException;
    void setDisplayText(String value) throws RemoteException;
    void setCurrency(String value) throws RemoteException;
    void setMerchantName(String value) throws RemoteException;
    void setAppSelection(String value) throws RemoteException;
    void setMaxAmount(long value) throws RemoteException;
    void setMinAmount(long value) throws RemoteException;
    void setTimeout(long value) throws RemoteException;
    int getAppStatus(String value) throws RemoteException;
    void setAppCount(int value) throws RemoteException;
    void setAppKey(String value) throws RemoteException;
    int getAppLimit(int value) throws RemoteException;
    void setAppExpiry(String value) throws RemoteException;
    void setAppRiskLevel(String value) throws RemoteException;
    void setAppFloorLimit(String value) throws RemoteException;
    void setAppTargetPercent(String value) throws RemoteException;
    int getPinStatus(String value) throws RemoteException;
    void setAppTag(String value) throws RemoteException;
    int setCountryCode(String value) throws RemoteException;
    byte[] toByteArray() throws RemoteException;
    void setDateStamp(long value) throws RemoteException;
    void setUpdateTime(long value) throws RemoteException;
    int getTagLength(int value) throws RemoteException;
    void setPinBypass(String value) throws RemoteException;

    /**
     * This Stub does not override onTransact, so a remote call reaching a Stub subclass gets
     * Binder's default handling instead of being dispatched to these methods, unlike an
     * AIDL-generated stub.
     */
    abstract class Stub extends Binder implements EmvAppListInterface {
        static final String DESCRIPTOR = "wangpos.sdk4.emv.IEmvAppListInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EmvAppListInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EmvAppListInterface ? (EmvAppListInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements EmvAppListInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getTerminalStatus(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                Parcel reply = transact(1, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getAppIndex(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                Parcel reply = transact(2, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getLimitFlag(int value) throws RemoteException {
                Parcel data = request();
                data.writeInt(value);
                Parcel reply = transact(3, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public byte[] readAppList() throws RemoteException {
                Parcel data = request();
                Parcel reply = transact(4, data);
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setIssuerData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(5, data).recycle();
            }

            @Override
            public void setCardData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(6, data).recycle();
            }

            @Override
            public void setTransactionData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(7, data).recycle();
            }

            @Override
            public void setAppParameters(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(8, data).recycle();
            }

            @Override
            public void setTagValue(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(9, data).recycle();
            }

            @Override
            public void setKernelData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(10, data).recycle();
            }

            @Override
            public void setAppSignature(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(11, data).recycle();
            }

            @Override
            public void setTerminalData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(12, data).recycle();
            }

            @Override
            public void setAcquirerData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(13, data).recycle();
            }

            @Override
            public void setAppData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(14, data).recycle();
            }

            @Override
            public void setCvmData(byte[] value) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(value);
                transact(15, data).recycle();
            }

            @Override
            public void setTerminalAid(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(16, data).recycle();
            }

            @Override
            public void setAppOption(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(17, data).recycle();
            }

            @Override
            public void setMerchantId(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(18, data).recycle();
            }

            @Override
            public void setCardholderName(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(19, data).recycle();
            }

            @Override
            public void setServiceCode(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(20, data).recycle();
            }

            @Override
            public void setTerminalCapability(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(21, data).recycle();
            }

            @Override
            public void setAppName(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(22, data).recycle();
            }

            @Override
            public void setAppFlow(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(23, data).recycle();
            }

            @Override
            public void setAppLabel(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(24, data).recycle();
            }

            @Override
            public void setAppVersion(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(25, data).recycle();
            }

            @Override
            public void setAppPreferredName(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(26, data).recycle();
            }

            @Override
            public void setAppAid(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(27, data).recycle();
            }

            @Override
            public void setLanguage(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(28, data).recycle();
            }

            @Override
            public void setDisplayText(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(29, data).recycle();
            }

            @Override
            public void setCurrency(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(30, data).recycle();
            }

            @Override
            public void setMerchantName(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(31, data).recycle();
            }

            @Override
            public void setAppSelection(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(32, data).recycle();
            }

            @Override
            public void setMaxAmount(long value) throws RemoteException {
                Parcel data = request();
                data.writeLong(value);
                transact(33, data).recycle();
            }

            @Override
            public void setMinAmount(long value) throws RemoteException {
                Parcel data = request();
                data.writeLong(value);
                transact(34, data).recycle();
            }

            @Override
            public void setTimeout(long value) throws RemoteException {
                Parcel data = request();
                data.writeLong(value);
                transact(35, data).recycle();
            }

            @Override
            public int getAppStatus(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                Parcel reply = transact(36, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAppCount(int value) throws RemoteException {
                Parcel data = request();
                data.writeInt(value);
                transact(37, data).recycle();
            }

            @Override
            public void setAppKey(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(38, data).recycle();
            }

            @Override
            public int getAppLimit(int value) throws RemoteException {
                Parcel data = request();
                data.writeInt(value);
                Parcel reply = transact(39, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAppExpiry(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(40, data).recycle();
            }

            @Override
            public void setAppRiskLevel(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(41, data).recycle();
            }

            @Override
            public void setAppFloorLimit(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(42, data).recycle();
            }

            @Override
            public void setAppTargetPercent(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(43, data).recycle();
            }

            @Override
            public int getPinStatus(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                Parcel reply = transact(44, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAppTag(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(45, data).recycle();
            }

            @Override
            public int setCountryCode(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                Parcel reply = transact(46, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public byte[] toByteArray() throws RemoteException {
                Parcel data = request();
                Parcel reply = transact(47, data);
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setDateStamp(long value) throws RemoteException {
                Parcel data = request();
                data.writeLong(value);
                transact(48, data).recycle();
            }

            @Override
            public void setUpdateTime(long value) throws RemoteException {
                Parcel data = request();
                data.writeLong(value);
                transact(49, data).recycle();
            }

            @Override
            public int getTagLength(int value) throws RemoteException {
                Parcel data = request();
                data.writeInt(value);
                Parcel reply = transact(50, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setPinBypass(String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                transact(51, data).recycle();
            }
        }
    }
}
