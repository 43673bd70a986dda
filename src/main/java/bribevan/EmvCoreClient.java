package bribevan;

import android.content.Context;
import android.os.RemoteException;

/**
 * EMV核心类
 */
public class EmvCoreClient extends BinderPoolManager {
    /**
     * EMV核心功能的客户端
     *
     * @param context Context
     */
    public EmvCoreClient(Context context) {
        // Binds the shared pool first; until it connects queryBinder returns null and every call
        // below fails.
        getInstance(context);
        emvCoreInterface = EmvCoreInterface.Stub.asInterface(queryBinder(BINDER_EMV_CORE));
    }

    /**
     * exchangeApdu
     *
     * @param cmdLen  int
     * @param timeout int
     * @param cb      EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int exchangeApdu(int cmdLen, int timeout, EmvCallback cb) throws RemoteException {
        // Forwards to startTransaction; the wrapper's name and parameter names do not match the
        // remote call.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).startTransaction(cmdLen, timeout, cb);
    }

    /**
     * readData
     *
     * @param data    byte[]
     * @param respLen int[]
     * @throws RemoteException RemoteException
     */
    public void readData(byte[] data, int[] respLen) throws RemoteException {
        ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).receiveBuffers(data, respLen);
    }

    /**
     * checkCard
     *
     * @param cb EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int checkCard(EmvCallback cb) throws RemoteException {
        // Forwards to registerCallback, the same remote call parseCard makes.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).registerCallback(cb);
    }

    /**
     * getStatus
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getStatus() throws RemoteException {
        // Forwards to getVersion, not to getStatus.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getVersion();
    }

    /**
     * getState
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getState() throws RemoteException {
        // Forwards to the remote getStatus.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getStatus();
    }

    /**
     * encryptData
     *
     * @param intBuffer byte[]
     * @return int，intBuffer为null时返回-1
     * @throws RemoteException RemoteException
     */
    public int encryptData(byte[] intBuffer) throws RemoteException {
        // Null input returns -1 without calling the service; an empty array is still sent with
        // length 0.
        if (null == intBuffer) return -1;
        int len = intBuffer.length;
        // The length is taken from the array, so callers cannot send a partial buffer.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).verifyData(intBuffer, len);
    }

    /**
     * decryptData
     *
     * @param intBuffer byte[]
     * @return int，intBuffer为null时返回-1
     * @throws RemoteException RemoteException
     */
    public int decryptData(byte[] intBuffer) throws RemoteException {
        // Null returns -1; otherwise the full array and its length go to computeMac.
        if (null == intBuffer) return -1;
        int len = intBuffer.length;
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).computeMac(intBuffer, len);
    }

    /**
     * getPath
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getPath() throws RemoteException {
        // Returns the remote getPath result unchanged.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getPath();
    }

    /**
     * getTLV
     *
     * @param tag      int
     * @param value    byte[]
     * @param valueLen int[]
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getTLV(int tag, byte[] value, int[] valueLen) throws RemoteException {
        // value and valueLen are filled by the remote call; the caller must size value large
        // enough.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getTLV(tag, value, valueLen);
    }

    /**
     * writeData
     *
     * @param data byte[]
     * @throws RemoteException RemoteException
     */
    public void writeData(byte[] data) throws RemoteException {
        // Null data returns silently with no remote call and no error code.
        if (null == data) return;
        int length = data.length;
        ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).loadKeys(data, length);
    }

    /**
     * reset
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int reset() throws RemoteException {
        // Forwards to isReady; nothing is reset here.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).isReady();
    }

    /**
     * close
     *
     * @throws RemoteException RemoteException
     */
    public void close() throws RemoteException {
        ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).cancel();
    }

    /**
     * setTLV
     *
     * @param tag     int
     * @param intBuff byte[]
     * @return int，intBuff为null时返回-1
     * @throws RemoteException RemoteException
     */
    public int setTLV(int tag, byte[] intBuff) throws RemoteException {
        // Null returns -1; non-null data goes through the remote exchangeApdu with its full
        // length.
        if (null == intBuff) return -1;
        int len = intBuff.length;
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).exchangeApdu(tag, intBuff, len);
    }

    /**
     * 设置EMV终端参数
     *
     * @param config byte[]
     * @return int
     * @throws RemoteException RemoteException
     */
    public int setTermConfig(byte[] config) throws RemoteException {
        // The config array is passed on unchecked, including null.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setTermConfig(config);
    }

    /**
     * sendApdu
     *
     * @param apduSend byte[]
     * @param offset   int
     * @param length   int
     * @return int
     * @throws RemoteException RemoteException
     */
    public int sendApdu(byte[] apduSend, int offset, int length) throws RemoteException {
        // Forwards to encrypt with the buffer, offset and length.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).encrypt(apduSend, offset, length);
    }

    /**
     * verifyData
     *
     * @param buffer byte[]
     * @param length int
     * @return int
     * @throws RemoteException RemoteException
     */
    public int verifyData(byte[] buffer, int length) throws RemoteException {
        // Forwards to decrypt; buffer is the data.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).decrypt(buffer, length);
    }

    /**
     * fetchRecord
     *
     * @param cb EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int fetchRecord(EmvCallback cb) throws RemoteException {
        // Forwards to unregisterCallback, removing the listener rather than fetching.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).unregisterCallback(cb);
    }

    /**
     * readRecord
     *
     * @param cb EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int readRecord(EmvCallback cb) throws RemoteException {
        // Forwards to bindCallback with the listener.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).bindCallback(cb);
    }

    /**
     * signData
     *
     * @param data byte[]
     * @param sign byte[]
     * @return int，data为null时返回-1
     * @throws RemoteException RemoteException
     */
    public int signData(byte[] data, byte[] sign) throws RemoteException {
        // Null data returns -1; sign is passed on unchecked.
        if (data == null) return -1;
        int len = data.length;
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).verifySignature(data, len, sign);
    }

    /**
     * parseCard
     *
     * @param cb EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int parseCard(EmvCallback cb) throws RemoteException {
        // Same remote call as checkCard.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).registerCallback(cb);
    }

    /**
     * getCardType
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getCardType() throws RemoteException {
        // Forwards to getLastError.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getLastError();
    }

    /**
     * getKernelId
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getKernelId() throws RemoteException {
        // Forwards to the remote getState.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).getState();
    }

    /**
     * getErrorCode
     *
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getErrorCode() throws RemoteException {
        // Forwards to the remote reset; the result is a status, not a stored error.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).reset();
    }

    /**
     * setDebug
     *
     * @param enable boolean
     * @throws RemoteException RemoteException
     */
    public void setDebug(boolean enable) throws RemoteException {
        ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).enableLog(enable);
    }

    /**
     * authenticate
     *
     * @param lengthAuth byte[]
     * @param timeout    int
     * @param bufferAuth byte[]
     * @return int
     * @throws RemoteException RemoteException
     */
    public int authenticate(byte[] lengthAuth, int timeout, byte[] bufferAuth) throws RemoteException {
        // Forwards to signData; both arrays go through unchecked.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).signData(lengthAuth, timeout, bufferAuth);
    }

    /**
     * computeMac
     *
     * @param dataEnc byte[]
     * @param errCode int[]
     * @return int
     * @throws RemoteException RemoteException
     */
    public int computeMac(byte[] dataEnc, int[] errCode) throws RemoteException {
        // Forwards to readCardData; errCode is filled by the service.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).readCardData(dataEnc, errCode);
    }

    /**
     * getTagData
     *
     * @param tag     int
     * @param buffer  byte[]
     * @param lengths int[]
     * @return int
     * @throws RemoteException RemoteException
     */
    public int getTagData(int tag, byte[] buffer, int[] lengths) throws RemoteException {
        // Forwards to readTag; buffer and lengths are output buffers.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).readTag(tag, buffer, lengths);
    }

    /**
     * startTransaction
     *
     * @param cb EmvCallback
     * @return int
     * @throws RemoteException RemoteException
     */
    public int startTransaction(EmvCallback cb) throws RemoteException {
        // Forwards to setListener; no transaction starts in this call.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setListener(cb);
    }

    /**
     * setEnabled
     *
     * @param enabled boolean
     * @return int
     * @throws RemoteException RemoteException
     */
    public int setEnabled(boolean enabled) throws RemoteException {
        // Forwards to the remote setDebug.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setDebug(enabled);
    }

    /**
     * processRequest
     *
     * @param data ProcessRequest
     * @return int
     * @throws RemoteException RemoteException
     */
    public int processRequest(ProcessRequest data) throws RemoteException {
        // The request object goes through unchanged.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).processRequest(data);
    }

    /**
     * setAidConfig
     *
     * @param capk AmexCapk
     * @return int
     * @throws RemoteException 异常
     */
    public int setAidConfig(AmexCapk capk) throws RemoteException {
        // Takes an AmexCapk for the remote setAidConfig.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setAidConfig(capk);
    }

    /**
     * setCapkConfig
     *
     * @param config AidConfig
     * @return int
     * @throws RemoteException 异常
     */
    public int setCapkConfig(AidConfig config) throws RemoteException {
        // Takes an AidConfig for the remote setCapkConfig.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setCapkConfig(config);
    }

    /**
     * setTermParam
     *
     * @param capk EmvResultClient
     * @return int
     * @throws RemoteException 异常
     */
    public int setTermParam(EmvResultClient capk) throws RemoteException {
        // Takes an EmvResultClient (an AmexCapk) for the remote setAidConfig.
        return ((EmvCoreInterface.Stub.Proxy) emvCoreInterface).setAidConfig(capk);
    }
}
