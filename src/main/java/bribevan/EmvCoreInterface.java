/*
 * Defines a Binder client contract for a remote EMV core service and a client-side Proxy that
 * turns each call into one Parcel transaction. Callers get an instance from Stub.asInterface,
 * which returns the in-process implementation when the binder has one and otherwise wraps the
 * binder in a Proxy. Each Proxy method writes the interface descriptor token, then its arguments
 * in a fixed order, sends them under its own transaction code, and reads back an exception header
 * followed by any int result and out-array contents. When transact reports the code was not
 * handled and a static default implementation is set, the call is forwarded to that object
 * instead. The descriptor, the codes and every argument order must match what the receiving side
 * reads, or the remote will reject or misread the data.
 */
package bribevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because the Proxy implementation crosses a process
 * boundary; int return values come straight from the reply parcel, and this interface gives them
 * no meaning of its own.
 */
public interface EmvCoreInterface extends IInterface {
   int exchangeApdu(int channel, byte[] buffer, int length) throws RemoteException;

   /**
    * buffer and lengths act as out-parameters: the Proxy sends only their sizes and fills the
    * caller's arrays from the reply.
    */
   void receiveBuffers(byte[] buffer, int[] lengths) throws RemoteException;

   int verifyData(byte[] buffer, int length) throws RemoteException;

   int computeMac(byte[] buffer, int length) throws RemoteException;

   int getStatus() throws RemoteException;

   int registerCallback(EmvCallback callback) throws RemoteException;

   int unregisterCallback(EmvCallback callback) throws RemoteException;

   int getPath() throws RemoteException;

   /**
    * tag is sent as an input; buffer and lengths are filled from the reply in the same way as
    * receiveBuffers.
    */
   int getTLV(int tag, byte[] buffer, int[] lengths) throws RemoteException;

   int setListener(EmvCallback callback) throws RemoteException;

   int isReady() throws RemoteException;

   void cancel() throws RemoteException;

   int getLastError() throws RemoteException;

   int setTermConfig(byte[] config) throws RemoteException;

   void loadKeys(byte[] keys, int length) throws RemoteException;

   int getState() throws RemoteException;

   int reset() throws RemoteException;

   int setDebug(boolean enabled) throws RemoteException;

   int getVersion() throws RemoteException;

   int startTransaction(int type, int option, EmvCallback callback) throws RemoteException;

   int decrypt(byte[] buffer, int length) throws RemoteException;

   int bindCallback(EmvCallback callback) throws RemoteException;

   int encrypt(byte[] buffer, int offset, int length) throws RemoteException;

   int verifySignature(byte[] buffer, int length, byte[] signature) throws RemoteException;

   int signData(byte[] buffer, int length, byte[] signature) throws RemoteException;

   void enableLog(boolean enabled) throws RemoteException;

   int readCardData(byte[] buffer, int[] lengths) throws RemoteException;

   int readTag(int tag, byte[] buffer, int[] lengths) throws RemoteException;

   /**
    * The object parameters on this and the following methods may be null; the Proxy sends a
    * presence flag so the remote can tell a null argument from an empty one.
    */
   int processRequest(ProcessRequest request) throws RemoteException;

   int processResponse(EmvConfig config) throws RemoteException;

   int setAidConfig(AmexCapk capk) throws RemoteException;

   int setCapkConfig(AidConfig config) throws RemoteException;

   int setTermParam(DiscoverCapk capk) throws RemoteException;

   /**
    * Extends Binder so a concrete subclass can act as the remote object itself; this class
    * supplies the static asInterface factory and the default-implementation lookup that Proxy
    * falls back on.
    */
   public abstract static class Stub extends Binder implements EmvCoreInterface {
      /**
       * Returns null for a null binder, so callers must check the result before use.
       */
      public static EmvCoreInterface asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // queryLocalInterface returns the object registered under this descriptor only when
            // the binder lives in the same process, which lets local calls skip parceling
            // altogether.
            IInterface localInterface = binder.queryLocalInterface("wangpos.sdk4.emv.IEmvCoreInterface");
            // The instanceof check guards against a local interface of another type registered
            // under the same descriptor; in that case, as in the remote case, a Proxy is created.
            return (EmvCoreInterface)(localInterface != null && localInterface instanceof EmvCoreInterface ? (EmvCoreInterface)localInterface : new EmvCoreInterface.Stub.Proxy(binder));
         }
      }

      /**
       * Returns the shared Proxy.defaultImpl field, which stays null until something assigns it;
       * proxy methods consult it only after transact returns false.
       */
      public static EmvCoreInterface getDefaultImpl() {
         return Stub.Proxy.defaultImpl;
      }

      /**
       * Carries no per-call state beyond the remote binder; each method obtains and recycles its
       * own pair of Parcels.
       */
      static class Proxy implements EmvCoreInterface {
         /**
          * Static and public, so assigning it changes the fallback for every Proxy in the process
          * at once.
          */
         public static EmvCoreInterface defaultImpl;
         /**
          * The binder every transaction is sent to; it is also what asBinder hands out.
          */
         public IBinder remote;

         public Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            // Returning the remote binder means that passing this proxy into another Binder call
            // sends the original binder, not a wrapper around it.
            return this.remote;
         }

         /**
          * Wire layout is token, channel, buffer, length; writeByteArray itself prefixes the bytes
          * with their count (or -1 for null), so length travels as a separate int exactly as
          * given. Only the int result is read back, so the caller's buffer is left unchanged by
          * this call.
          */
         public int exchangeApdu(int channel, byte[] buffer, int length) throws RemoteException {
            // Both Parcels come from the platform pool and are released in the finally block on
            // every exit path, including thrown exceptions; neither may be used after recycle.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // The token must be written first because the receiving side checks it before
               // reading any argument.
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(channel);
               data.writeByteArray(buffer);
               data.writeInt(length);
               // transact returns false when the remote did not handle the code; only then, and
               // only with a default implementation set, is the call delegated with the original
               // arguments and the reply left unread.
               if (!this.remote.transact(9, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().exchangeApdu(channel, buffer, length);
               } else {
                  // The remote writes an exception header before any result, so readException must
                  // come first; it rethrows a remote-side exception here in the caller's thread.
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Sends no byte contents at all, only the two array sizes; the data is then copied back
          * into the caller's arrays. Example: a 256-byte buffer and a 2-element lengths array put
          * 256 and then 2 after the token.
          */
         public void receiveBuffers(byte[] buffer, int[] lengths) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               // -1 stands for a null array so the remote can tell it from an empty one of size 0.
               if (buffer == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(buffer.length);
               }

               if (lengths == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(lengths.length);
               }

               // This is the inverse of the condition the int-returning methods use: the reply is
               // read when the call was handled or no default exists, and only otherwise is the
               // call delegated.
               if (this.remote.transact(7, data, reply, 0) || EmvCoreInterface.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // readByteArray copies into the caller's existing array, and Parcel throws a
                  // RuntimeException if the reply's length differs from buffer.length, so the
                  // remote must return arrays of exactly the sizes sent.
                  reply.readByteArray(buffer);
                  // Read after the bytes because the reply carries the two arrays in that order.
                  reply.readIntArray(lengths);
                  return;
               }

               // Delegation happens only when transact returned false and a default implementation
               // exists; the reply is then recycled unread.
               EmvCoreInterface.Stub.getDefaultImpl().receiveBuffers(buffer, lengths);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Layout is token, buffer, length; buffer is input only, and its contents after the call
          * are whatever the caller put in.
          */
         public int verifyData(byte[] buffer, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(length);
               if (!this.remote.transact(3, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().verifyData(buffer, length);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same wire layout as verifyData; only the transaction code differs, so swapping the two
          * codes would silently invoke the other remote method.
          */
         public int computeMac(byte[] buffer, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(length);
               if (!this.remote.transact(2, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().computeMac(buffer, length);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Sends only the token; the whole answer is the single int after the exception header.
          */
         public int getStatus() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(4, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getStatus();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * writeStrongBinder sends the callback's binder so the remote can call back into this
          * process; a null callback is sent as a null binder, and the fallback receives the
          * original callback object.
          */
         public int registerCallback(EmvCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               if (!this.remote.transact(75, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().registerCallback(callback);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same encoding as registerCallback, differing only in transaction code, so the remote
          * receives the same binder for the same callback object.
          */
         public int unregisterCallback(EmvCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               if (!this.remote.transact(18, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().unregisterCallback(callback);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Token-only request returning a single int, like getStatus but under its own code.
          */
         public int getPath() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(14, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getPath();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Sends tag and then the two array sizes; unlike receiveBuffers the reply starts with an
          * int result, then the bytes, then the ints. Example: tag t, a 512-byte buffer and a
          * 1-element lengths array send t, 512, 1.
          */
         public int getTLV(int tag, byte[] buffer, int[] lengths) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(tag);
               // A null buffer is announced as -1; the later readByteArray into it still runs, so
               // callers that pass null should expect that read to fail.
               if (buffer == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(buffer.length);
               }

               if (lengths == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(lengths.length);
               }

               if (!this.remote.transact(8, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getTLV(tag, buffer, lengths);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  // Order matters: the result int must be consumed before the arrays, or the bytes
                  // would be misread as the result.
                  reply.readByteArray(buffer);
                  reply.readIntArray(lengths);
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same single-binder encoding as registerCallback under a different code.
          */
         public int setListener(EmvCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               if (!this.remote.transact(16, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setListener(callback);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Returns an int rather than a boolean; this proxy does not interpret the value.
          */
         public int isReady() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(45, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().isReady();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Void call: only the exception header is read back, so a remote failure still surfaces
          * as an exception here.
          */
         public void cancel() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (this.remote.transact(10, data, reply, 0) || EmvCoreInterface.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               EmvCoreInterface.Stub.getDefaultImpl().cancel();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Token-only request; the int comes straight from the reply with no mapping.
          */
         public int getLastError() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(5, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getLastError();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * The config array carries its own length prefix from writeByteArray, so unlike
          * verifyData no separate length argument is sent; null is sent as -1.
          */
         public int setTermConfig(byte[] config) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(config);
               if (!this.remote.transact(46, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setTermConfig(config);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Void call with input-only keys; the remote reports problems only through the exception
          * header.
          */
         public void loadKeys(byte[] keys, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(keys);
               data.writeInt(length);
               // Inverse condition form used by the void methods: reply is read when handled or
               // when there is no default to fall back on.
               if (this.remote.transact(6, data, reply, 0) || EmvCoreInterface.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               EmvCoreInterface.Stub.getDefaultImpl().loadKeys(keys, length);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Token-only request returning the remote's int unchanged.
          */
         public int getState() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(38, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getState();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Token-only request; any effect on the remote side is not reflected in this proxy, which
          * keeps no state.
          */
         public int reset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(27, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().reset();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Parcel has no boolean write here, so the flag is encoded as an int: 1 for true, 0 for
          * false.
          */
         public int setDebug(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(enabled ? 1 : 0);
               if (!this.remote.transact(67, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setDebug(enabled);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Token-only request returning an int, not a version string.
          */
         public int getVersion() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (!this.remote.transact(13, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().getVersion();
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Layout is token, type, option, then the callback binder; the remote reads them in this
          * order, so inserting or reordering arguments breaks the call.
          */
         public int startTransaction(int type, int option, EmvCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(type);
               data.writeInt(option);
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               if (!this.remote.transact(11, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().startTransaction(type, option, callback);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Only the int result comes back; the buffer is sent as input and not read back, so it
          * keeps the caller's bytes.
          */
         public int decrypt(byte[] buffer, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(length);
               if (!this.remote.transact(36, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().decrypt(buffer, length);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same single-binder encoding as registerCallback and setListener, under its own code.
          */
         public int bindCallback(EmvCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               if (!this.remote.transact(12, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().bindCallback(callback);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * The whole array is sent and offset and length follow as plain ints; nothing is sliced
          * here. Example: a 32-byte buffer with offset 4 and length 8 sends all 32 bytes followed
          * by 4 and 8.
          */
         public int encrypt(byte[] buffer, int offset, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(offset);
               data.writeInt(length);
               if (!this.remote.transact(28, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().encrypt(buffer, offset, length);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Two length-prefixed arrays surround the length int: buffer, length, then signature; the
          * result is the only value read back.
          */
         public int verifySignature(byte[] buffer, int length, byte[] signature) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(length);
               data.writeByteArray(signature);
               if (!this.remote.transact(40, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().verifySignature(buffer, length, signature);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * signature is written as input and not read back, so after the call it still holds what
          * the caller passed rather than anything the remote produced.
          */
         public int signData(byte[] buffer, int length, byte[] signature) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeByteArray(buffer);
               data.writeInt(length);
               data.writeByteArray(signature);
               if (!this.remote.transact(43, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().signData(buffer, length, signature);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Void call with the same 1/0 int encoding of the flag as setDebug.
          */
         public void enableLog(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(enabled ? 1 : 0);
               if (this.remote.transact(134, data, reply, 0) || EmvCoreInterface.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               EmvCoreInterface.Stub.getDefaultImpl().enableLog(enabled);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Same out-array scheme as getTLV without the tag: sizes go out, then result, bytes and
          * ints come back in that order.
          */
         public int readCardData(byte[] buffer, int[] lengths) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               // -1 marks a null buffer; the sizes sent must equal the lengths of the arrays that
               // later receive the reply.
               if (buffer == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(buffer.length);
               }

               if (lengths == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(lengths.length);
               }

               if (!this.remote.transact(48, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().readCardData(buffer, lengths);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  reply.readByteArray(buffer);
                  reply.readIntArray(lengths);
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Wire layout is identical to getTLV (tag, buffer size, lengths size); only the
          * transaction code differs.
          */
         public int readTag(int tag, byte[] buffer, int[] lengths) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               data.writeInt(tag);
               if (buffer == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(buffer.length);
               }

               if (lengths == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(lengths.length);
               }

               if (!this.remote.transact(50, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().readTag(tag, buffer, lengths);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  reply.readByteArray(buffer);
                  reply.readIntArray(lengths);
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * A presence flag of 1 precedes the object's own writeToParcel output with flags 0; a
          * null request becomes a single 0, so the remote reads the flag before deciding whether
          * to unparcel.
          */
         public int processRequest(ProcessRequest request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (request != null) {
                  data.writeInt(1);
                  request.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.remote.transact(68, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().processRequest(request);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same presence-flag scheme as processRequest for the config object.
          */
         public int processResponse(EmvConfig config) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (config != null) {
                  data.writeInt(1);
                  config.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.remote.transact(69, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().processResponse(config);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Unlike the other object arguments, this one's fields are written inline: index,
          * modulus, exponent, checksum and rid as strings, then modulusLength as an int. The
          * remote must read them in exactly this order; a null string is sent by writeString as a
          * null marker rather than omitted.
          */
         public int setAidConfig(AmexCapk capk) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (capk != null) {
                  data.writeInt(1);
                  data.writeString(capk.index);
                  data.writeString(capk.modulus);
                  data.writeString(capk.exponent);
                  data.writeString(capk.checksum);
                  data.writeString(capk.rid);
                  data.writeInt(capk.modulusLength);
               } else {
                  data.writeInt(0);
               }

               if (!this.remote.transact(71, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setAidConfig(capk);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Uses the presence flag followed by the object's own writeToParcel output, so the field
          * order is whatever that method writes.
          */
         public int setCapkConfig(AidConfig config) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (config != null) {
                  data.writeInt(1);
                  config.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.remote.transact(94, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setCapkConfig(config);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Same presence-flag scheme; the capk argument is serialized by its own writeToParcel.
          */
         public int setTermParam(DiscoverCapk capk) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("wangpos.sdk4.emv.IEmvCoreInterface");
               if (capk != null) {
                  data.writeInt(1);
                  capk.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.remote.transact(95, data, reply, 0) && EmvCoreInterface.Stub.getDefaultImpl() != null) {
                  return EmvCoreInterface.Stub.getDefaultImpl().setTermParam(capk);
               } else {
                  reply.readException();
                  int result = reply.readInt();
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
