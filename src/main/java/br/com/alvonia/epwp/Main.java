/*
 * Runs an EMV contactless transaction through a remote EmvCoreClient service and turns its results
 * into small integer return codes. init(Context) must run first: it loads the native library,
 * creates the client, calls the native init, and builds the card-data store and CAPK manager. All
 * of these are static fields that every other method relies on. A transaction goes through
 * combinationSelection (parse input, pre-process, select the application), then kernelActivation
 * (run the kernel for the reported path and record a kernel ID), then getOutcome, and getTLV reads
 * tags afterwards. The remaining methods push AIDs, CAPKs, terminal settings and exception PANs
 * into the service.
 */
package br.com.alvonia.epwp;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import br.com.alvonia.libhcl.Logger;

import java.util.Arrays;

import bribevan.CardDataStore;
import bribevan.BaseWithTag;
import bribevan.CapkManager;
import bribevan.EmvCoreClient;
import bribevan.EmvInitThread;
import bribevan.EmvParamClient;
import bribevan.HexUtil;
import bribevan.ParamHolder;
import bribevan.ParamProto;
import bribevan.Record;
import bribevan.StringUtils;
import bribevan.TlvMap;
import bribevan.TransactionRecord;

/**
 * All state is static, so every caller shares one client, one transaction input, one kernel ID and
 * one tag-82 flag.
 */
public class Main implements Record {
    /**
     * Resolves to "EPWP|Main" and is used both as the Logger name and in direct Log calls.
     */
    public static final String   TAG    = StringUtils.newStringBuilder("EPWP|").append(Main.class.getSimpleName()).toString();

    /**
     * Stays null until init runs, and init uses this null check so its setup runs only once.
     */
    public static EmvCoreClient emv = null;
    public static Context context = null;
    /**
     * The same callback instance is passed to every kernel step in kernelActivation and
     * combinationSelection.
     */
    public static BaseWithTag callback = new BaseWithTag();

    public static CapkManager capkData = null;
    public static CardDataStore ts = null;
    /**
     * Set by combinationSelection from the raw bytes and then pushed into the service by
     * setTransactionInput.
     */
    public static TransactionRecord input;

    /**
     * Bit flags that can be combined; deleteConfs tests each one with AND, so EPWP_CONF_ALL (all
     * bits set) triggers all five branches.
     */
    public static byte EPWP_CONF_AID            = 0x01; //CLEAR AID PARAMETERS
    public static byte EPWP_CONF_CAPK           = 0x02; //CLEAR CAPK
    public static byte EPWP_CONF_PID            = 0x04; //CLEAR ADDITIONAL PARAMETERS
    public static byte EPWP_CONF_EXCEPT_PAN     = 0x08; //CLEAR PAN EXCEPTION FILE
    public static byte EPWP_CONF_IPKREVOKE      = 0x10; //CLEAR IPK AND REVOKE FILE
    public static byte EPWP_CONF_ALL            = (byte) 0xFF; //CLEAR EVERYTHING

    public static final Logger logger = Logger.getLogger(TAG);

    /**
     * kernelActivation writes it: 4 for paths 7 and 10, 6 for path 8, and 7, 3 or 2 for default
     * paths 1, 3 and 6; getTLV compares it with 4.
     */
    public static int kernelID = 0;
    /**
     * getTLV writes it from bit 0x80 of the second byte of tag 0x82 and reads it back when tag
     * 0x57 is requested under kernel 4.
     */
    public static int checktag82 = 0; //Tag 82 markup based on AIP's Magstripe Support

    /**
     * Synchronized together with the null guard, so concurrent or repeated calls set up only once;
     * a later call with a different context changes nothing.
     */
    public synchronized static void init(Context context) {
        if (emv == null) {
            logger.debug("Init.");

            // The library must be loaded before the native init() below is called, or that call
            // cannot be linked.
            System.loadLibrary("emvcl");
            Main.context = context.getApplicationContext();

            // Built from the application context so the client is not tied to the lifetime of the
            // caller's Activity.
            emv = new EmvCoreClient(context.getApplicationContext());
            try {
                // A RemoteException here is only printed, so setup continues without debug mode.
                emv.setDebug(true);

            } catch (RemoteException e) {
                    e.printStackTrace();
            }

            init();

            // The null checks keep any store that already exists.
            if(ts == null){
                ts = new CardDataStore(context, emv);
            }
            if(capkData == null){
                capkData = new CapkManager(context, emv);
            }

        }
    }

    // Runs the contactless kernel for the path reported by the service.
    // On a lost service connection 2 is returned.
    public static int kernelActivation(){
        int kernalPath;
        // Starts at 2; the AMEX and default paths overwrite it with their step results.
        int result = 2;
        try{
            kernalPath = emv.getPath();
            logger.debug( "kernalPath = "+kernalPath);
            // Each case sets its own return; on paths 7 and 10 the parseCard result is returned as
            // is, including non-zero codes.
            switch(kernalPath){
                case 7: //AMERICAN EXPRESS
                case 10:
                    logger.debug("kernelPath Process.PATH_AMEX ");
                    setKernelID(0x04);
                    result = emv.setEnabled(true);
                    logger.debug("TransProcess setAppOnlineStatus_AMEX: " + result);
                    result = emv.parseCard(callback);
                    logger.debug("TransProcess procCLTrans_AMEX: " + result);
                    return result;
                case 8: //DISCOVER
                    logger.debug( "kernalPath = Process.PATH_DISCOVER");
                    emv.setEnabled(true);
                    int result8 = emv.checkCard(callback);
                    logger.debug ("procCLTrans_DPAS: " + result8);
                    setKernelID(6);
                    // Two specific service codes are returned as 27 (0x1B); every other code,
                    // including 0, is passed through unchanged.
                    if(result8 != 100672794 && result8 != 100691971){
                        return result8;
                    }else{
                        return 27;
                    }
                // These paths return 2 at once, without any card call.
                case 2:
                case 12:
                case 13:
                case 15:
                    return 2;
                // Three steps run in order; a non-zero readRecord or getStatus ends the path with
                // 2.
                default:
                    int rc = emv.readRecord(callback);
                    logger.debug("kernelActivation|readAppData result = " + rc);
                    if(rc != 0) return  2;
                    result = rc;
                    // Only paths 1, 3 and 6 set a kernel ID here; any other default path leaves
                    // the value from an earlier transaction.
                    if(kernalPath == 1) setKernelID(7);
                    if(kernalPath == 3) setKernelID(3);
                    if(kernalPath == 6) setKernelID(2);
                    logger.debug("kernalPath: "+kernalPath);
                    int ret3 = emv.getStatus();
                    logger.debug("kernelActivation|cardAuth result = " + ret3);
                    if(ret3 != 0) return  2;
                    int ret4 = emv.fetchRecord(callback);
                    logger.debug("kernelActivation|procContactlessTransNoBlock:"+ret4);
                    // Both branches return 0, so once the first two steps succeed this path
                    // reports 0 whatever fetchRecord returns.
                    if (ret4 != 0){
                        logger.debug("kernelActivation|procContactlessTransNoBlock:"+ret4);
                        return 0;
                    }
                    return ret4;
            }
        } catch(DeadObjectException anEx){
            Log.e(TAG, "[kernelActivation] Error: " + anEx.toString());
            rebindService();
            return 2;
        } catch(RemoteException anEx){
            anEx.printStackTrace();
            return 2;
        }
    }

    // Parses the transaction input, runs contactless pre-processing and application selection,
    // and maps the selection result to an EPWP return code.
    public static int combinationSelection(byte[] atr){
        int result = 0;
        try{
            logger.debug(TAG,"transaction input: "+HexUtil.byteArrayToHexString(atr));
            logger.debug("combinationSelection.");

            // The parsed record goes into the static input field, which setTransactionInput reads.
            input = TransactionRecord.parseRecord(atr);
            logger.debug(TAG,"transaction input return: "+input);

            emv.setDebug(true);
            emv.close();
            // The input is applied both before pre-processing and again before application
            // selection.
            setTransactionInput(input);

            result = emv.startTransaction(callback);
            if(result != 0){
                android.util.Log.e(TAG, "[combinationSelection] preProcessForContactless ret=" + result);
                return 2;
            }
            setTransactionInput(input);
            int ret3 = emv.exchangeApdu(2, 1,callback);

            logger.debug("appSel. " + ret3);
            // Example: exchangeApdu returning -24 gives 0x1B (27), -3 or -6 give 0x23, and an
            // unlisted code such as -1 gives 2.
            switch(ret3){
                case 0:
                case -34: case -27:
                    result = 0x00;
                    break;
                case -3:
                case -6:
                    result = 0x23;
                    break;
                case -24:
                    result = 0x1B;
                    break;
                case -21:
                    result = 0x27;
                    break;
                case -2:
                    result = 0x28;
                    break;
                default:
                    result = 0x02;
                    break;
            }
        }catch(DeadObjectException anEx){
            logger.error("combinationSelection-DeadObjectException: "+anEx.getCause());
            rebindService();
            return 0x02;
        }
        catch(Exception anEx){
            logger.error("combinationSelection-Exception: "+anEx.getCause());
            anEx.printStackTrace();
            return 0x02;
        }
        return  result;
    }

    /**
     * Reads the outcome into a 128-byte buffer and copies tag DF8129 (8 bytes) into the first
     * array and DF8116 (22 bytes) into the third. The callers' arrays must be at least that long;
     * if an array is too short or a tag value is shorter than 8 or 22 bytes, the copy throws and
     * the method returns 2.
     */
    public static int getOutcome(byte[] DF8129, byte[] umminklInut,byte[] DF8116) {
        byte[] data = new byte[128];
        int[] len = new int[1];
        try {
            int ret = emv.computeMac(data,len);
            logger.debug("getOutcome. " + ret);
            byte[] array = Arrays.copyOf(data,len[0]);
            android.util.Log.d(TAG, String.format("[getOutcome] value=%s; len=%d; ret=%d.", HexUtil.byteArrayToHexString(data, len[0]), len[0], ret));
            if(array.length > 0) {
                TlvMap tlv = TlvMap.parseTlvMap(data);
                // A missing tag is replaced by zeros of the required length, so the caller's array
                // is still overwritten.
                byte[] DF8129_value = tlv.getValueOrDefault("DF8129", new byte[8]);
                System.arraycopy(DF8129_value, 0, DF8129, 0, 8);
                android.util.Log.d("getOutcome ", "DF8129" + HexUtil.byteArrayToHexString(DF8129));
                byte[] DF8116_value = tlv.getValueOrDefault("DF8116", new byte[22]);
                System.arraycopy(DF8116_value, 0, DF8116, 0, 22);
                android.util.Log.d("getOutcome ", "DF8116" + HexUtil.byteArrayToHexString(DF8116));
            }
            // This is the service's code from computeMac, not a sign that either tag was found.
            return ret;
        } catch (Exception e ){
            logger.error("getOutcome-Error: "+e.getCause());
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Reads the current parameter blob, sets payload, kind and sequence on the shared ParamHolder
     * builder, writes the blob back, then sets tags 9A and 9F21. It returns -1 on every path, and
     * errors are only logged.
     */
    public static int setTransactionInput(TransactionRecord aTxnRecord){
        int result =-1;
        byte[] data = new byte[1024];
        int[] txnLen = new int[1];

        try{
            logger.debug("setTransactionInput.");
            new EmvParamClient(context);
            emv.readData(data, txnLen);
            ((ParamProto.Params.Builder) ParamHolder.builder).setPayload(data);
            long kind = aTxnRecord.kind;
            ((ParamProto.Params.Builder) ParamHolder.builder).setKind(kind);
            String sequence = aTxnRecord.sequenceHex;
            ((ParamProto.Params.Builder) ParamHolder.builder).setSequence(sequence);
            emv.writeData(((ParamProto.Params.Builder) ParamHolder.builder).toByteArray());
            // The date and time tags are set after writeData; if an earlier step throws, they are
            // skipped.
            emv.setTLV(0x9A, aTxnRecord.transactionDate);
            emv.setTLV(0x9F21, aTxnRecord.transactionTime);
        }catch(Exception anEx){
            logger.error("setTransactionInput-Error: "+anEx.getCause());
            anEx.printStackTrace();
        }
        return result;
    }

    /**
     * Each set bit triggers one service call, in the fixed order AID, CAPK, PID, PAN, IPK.
     * Example: 0x03 calls getState and then getCardType, the same calls that deleteAIDs and
     * deleteCAPKs make. The method always returns 0.
     */
    public static int deleteConfs(byte confs) {
        try {
            logger.debug("deleteConfs." + confs);
            if ((confs & EPWP_CONF_AID) != 0) {
                emv.getState();
            }
            if ((confs & EPWP_CONF_CAPK) != 0) {
                emv.getCardType();
            }
            if ((confs & EPWP_CONF_PID) != 0) {
                emv.getKernelId();
            }
            if ((confs & EPWP_CONF_EXCEPT_PAN) != 0) {
                emv.getErrorCode();
            }
            if ((confs & EPWP_CONF_IPKREVOKE) != 0) {
                emv.reset();
            }
        } catch (Exception e) {
            logger.error("deleteConfs-Error: "+e.getCause());
            e.printStackTrace();
        }
        return 0;
    }

    public static int getTLV(int tag, byte[] buf, int[] len) {
        byte[] cid = new byte[1];
        int[] cidLen = new int[1];
        int result = 0;
        try {
            // len starts at 0, so a failure leaves no stale length.
            len[0] = 0;
            logger.debug("getTLV. "+tag);
            if (tag == 0x56) { //if TAG == Track_1_Data
                result = getTrack1Data(buf, len);
            } else if (tag == 0x9F6B) { //if TAG == Track_2_Data
                result = getTrack2Data(buf, len);
            } else {
                result = emv.getTLV(tag, buf, len);
            }
            // If tag 0x84 is missing, tag 0x4F is read into the same buffer.
            if (tag == 0x84) {
                if (result != 0) {
                    result = emv.getTLV(0x4F, buf, len);
                    logger.debug("getTLV-Error: " + result + " " + Integer.toHexString(tag));
                }
            }
            if (tag == 0x82) {
                logger.debug("getTLV-tag 82: Magstripe" + result + " " + 0x82);
                // This reads buf[1] whatever result holds, and a buffer shorter than 2 bytes
                // throws and yields 0x02. Example: a tag 82 value of 19 80 sets the flag to 1.
                setCheckTag82((buf[1] & 0x80) == 0 ? 0 : 1);
            }
            // Track 2 data is rebuilt when 9F27 is 0x80 and tag 82 had no magstripe bit
            if (tag == 0x57 && getKernelID() == 0x04) { //Kernel [0x4] for Amex
                // result now holds the code from the 9F27 read, so the earlier 0x57 read code is
                // replaced.
                result = emv.getTLV(0x9f27, cid, cidLen);
                System.out.println("9F27 " + (cid[0] & 0xFF));
                logger.debug("mountTrack2Data. getTLV 9F27 " + HexUtil.byteArrayToHexString(cid, cidLen[0]));
                if ((cid[0] & 0xFF) == 0x80) {
                    if (checktag82 == 0) {
                        result = mountTrack2Data(buf, len);
                        logger.debug("getTLV-EMVTag.Track2Data && (getKernelID(): " + result + " " + Integer.toHexString(tag));
                    }
                }
            }
            // Any non-zero code from the steps above is reported as 0x18 (24).
            if (result != 0) {
                logger.error("getTLV-Error: " + "TagNotFoundError 24 " + Integer.toHexString(tag));
                result = 0x18; //"TagNotFoundError"
            }
        } catch (Exception e) {
            logger.error("getTLV-Error: " + e.getCause());
            e.printStackTrace();
            result = 0x02;
        }
        // Applies to both 0x18 and 0x02, so the caller never sees a length with an error code.
        if (result != 0)
            len[0] = 0;
        return result;
    }

    public static int getTrack1Data(byte[] buf, int[] len) throws RemoteException {
        int result = 0;
        logger.debug("getTrack1Data. ");
        // Tries the service's track source 0x01 first and falls back to tag 0x56 only if that
        // fails.
        result = emv.getTagData(0x01, buf, len);
        if (result != 0) {
            result = emv.getTLV(0x56, buf, len);
        }
        return result;
    }

    public static int getTrack2Data(byte[] buf, int[] len) throws RemoteException {
        int result = 0;
        byte[] data = new byte[40];
        // The service returns track 2 as ASCII hex text in a 40-byte buffer, which is packed into
        // binary. Example: the text "123456" becomes 12 34 56 with len 3.
        result = emv.getTagData(0x02, data, len);
        if (result == 0) {
            byte[] array = HexUtil.hexStringToByteArray(new String(data, 0, len[0]));
            System.arraycopy(array, 0, buf, 0, array.length);
            len[0] = array.length;
        } else {
            // The fallback tag is 0x9F6B, the same tag that getTLV routes to this method.
            result = emv.getTLV(0x9F6B, buf, len);
        }
        return result;
    }

    // Builds track 2 data from tag 57 with the unpredictable number, cryptogram and ATC spliced in
    public static int mountTrack2Data(byte[] buf, int[] len) throws RemoteException {
        int result = 0;
        byte[] track2dataHex = new byte[40];
        byte[] date = new byte[40];
        String date1 = new String();
        String strCVV2 = new String();
        String strTLV_AN = new String();
        String strAC = new String();
        byte[] ATC = new byte[40];
        int[] tagLen = new int[1];
        result = emv.getTLV(0x57, track2dataHex, tagLen); //calledTLV 0x57
        String track2dataStr = HexUtil.byteArrayToHexString(track2dataHex, tagLen[0]);
        // Every splice offset below is counted in hex characters from this separator.
        int posD = track2dataStr.indexOf("D");
//获取AN
        String strTLV_AN_tmp = "-1";
        result = emv.getTLV(0x9F37, date, tagLen); //calledTLV 0x9F37
        strTLV_AN_tmp = HexUtil.byteArrayToHexString(date, tagLen[0]);
        // Keeps hex characters 4 to 7, that is bytes 2 and 3 of 9F37, so 9F37 must hold at least 4
        // bytes.
        strTLV_AN = strTLV_AN_tmp.substring(4, 8);
        // Example: with posD at 16, the four characters at 24 to 27 are overwritten.
        int index = posD + 8;
        String strTrack2_s = HexUtil.replaceRange(index, index + strTLV_AN.length(), track2dataStr, strTLV_AN);
        logger.debug("mountTrack2Data. getTLV 9F37 " + strTLV_AN);
        logger.debug("mountTrack2Data. getTLV 0x57 auxString " + strTrack2_s);
//获取AC
        result = emv.getTLV(0x9F26, date, tagLen);
        strAC = convertAC(date);
        logger.debug("mountTrack2Data. getTLV 9F26 " + strAC);
        // The five AC digits follow directly after the four UN characters, at posD+12.
        int index_s = posD + 8 + strTLV_AN.length();
        strTrack2_s = HexUtil.replaceRange(index_s, index_s + strAC.length(), strTrack2_s, strAC);
        logger.debug("mountTrack2Data. getTLV 0x57 auxString " + strTrack2_s);
//获取ATC
        result = emv.getTLV(0x9F36, ATC, tagLen);
        String tminus = HexUtil.byteArrayToHexString(ATC, tagLen[0]);
        logger.debug("mountTrack2Data. getTLV 9F36 " + tminus);
        String strTLV_ATC = convertATC(ATC);
        // The ATC starts at posD+20, so the three characters from posD+17 to posD+19 keep their
        // original track 2 values.
        int index_a = posD + 11 + strTLV_AN.length() + strAC.length();
        strTrack2_s = HexUtil.replaceRange(index_a, index_a + strTLV_ATC.length(), strTrack2_s, strTLV_ATC);
        logger.debug("mountTrack2Data. getTLV 0x57 auxString " + strTrack2_s);
        // The spliced fields are decimal digits, so the string stays valid hex before it is packed
        // back into bytes.
        byte[] array3 = HexUtil.hexStringToByteArray(strTrack2_s);
        System.arraycopy(array3, 0, buf, 0, array3.length);
        len[0] = array3.length;
        // The code returned is from the last read (9F36); failures of the earlier reads are not
        // reported.
        return result;
    }

    public static String convertAC(byte[] debugValue) {
        String strAC_0 = "-1";
        byte[] tp = new byte[3];
        String result = new String();
        // Takes bytes 5 to 7 of the cryptogram, so debugValue needs at least 8 bytes.
        System.arraycopy(debugValue, 5, tp, 0, 3);
        strAC_0 = HexUtil.byteArrayToHexString(tp, tp.length);
        logger.debug("mountTrack2Data. getTLV 9F26 byteAC " + strAC_0);
        long b = HexUtil.byteArrayToInt(tp);
        logger.debug("mountTrack2Data. getTLV 9F26 valueAC " + b);
        // ROOT locale keeps the digits ASCII whatever the device's default locale is.
        strAC_0 = String.format(java.util.Locale.ROOT, "%05d", b);
        logger.debug("mountTrack2Data. getTLV 9F26 strAC " + strAC_0);
        // Keeps the last five decimal digits, zero-padded to at least five digits. For
        // example, 1234567 gives "34567".
        strAC_0 = strAC_0.substring(strAC_0.length() - 5);
        logger.debug("mountTrack2Data. getTLV 9F26 strAC " + strAC_0);
        return strAC_0;
    }

    public static String convertATC(byte[] debugValue) {
        byte[] tp = new byte[2];
        String strATC = new String();
        // Uses the first two bytes of the ATC value.
        System.arraycopy(debugValue, 0, tp, 0, 2);
        int a = HexUtil.byteArrayToInt(tp);
        logger.debug("mountTrack2Data. getTLV 9F36 valueATC " + a);
        strATC = Integer.toString(a);
        // Only values under 10 get a leading zero, so the field length varies: 7 gives "07", 42
        // gives "42" and 300 gives "300".
        if (a < 10) {
            StringBuilder sb = new StringBuilder(strATC);
            sb.insert(0, "0");
            strATC = sb.toString();
        }
        logger.debug("mountTrack2Data. getTLV 9F36 strATC " + strATC);
        return strATC;
    }


    /**
     * Follows the same read-modify-write on the parameter blob as setTransactionInput. It also
     * stores aidData in the given slot of the store and sets kind 0, a fixed limit and version 1.
     * It always returns -1.
     */
    public static synchronized int addAID(int atchbytArray2len, byte[] aidData) {
        byte[] addAlvonia = new byte[1024];
        int[] atchay = new int[1];
        try {
            logger.debug("addAID. " + atchbytArray2len + " " + HexUtil.byteArrayToHexString(aidData));
            EmvParamClient ParmCli = new EmvParamClient(context);
            emv.readData(addAlvonia, atchay);
            ((ParamProto.Params.Builder) ParamHolder.builder).setPayload(addAlvonia);

            // The store slot is written before the blob goes back, and if the read above throws,
            // this step is skipped as well.
            ts.setSlot(atchbytArray2len, aidData);

            long EVENTInformation = 0;
            ((ParamProto.Params.Builder) ParamHolder.builder).setKind(EVENTInformation);
            ((ParamProto.Params.Builder) ParamHolder.builder).setLimit(14743752);
            ((ParamProto.Params.Builder) ParamHolder.builder).setVersion(1);
            byte[] atchbytArraySent = ((ParamProto.Params.Builder) ParamHolder.builder).toByteArray();
            emv.writeData(atchbytArraySent);

        } catch (Exception e) {
            logger.error("addAID-Error: " + e.getCause());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Synchronized on the class lock shared with init and addAID. There is no try block, so
     * calling it before init throws out of the method. It always returns 0.
     */
    public static synchronized int setCAPK(byte[] capk){
        logger.debug("setCAPK. capkTLVs: "+HexUtil.byteArrayToHexString(capk));
        int result = 0;

        capkData.compareAndUpdate(capk);

        return result;
    }

    public static int setCAPKRevoke(byte[] rid, int index, byte[] serial) {
        try {
            // The service code is only logged; the method returns -1000 on every path.
            int acFalse = emv.authenticate(rid, index, serial);
            logger.debug("setCAPKRevoke. " + acFalse + " " + HexUtil.byteArrayToHexString(rid) + " " + index + " " + HexUtil.byteArrayToHexString(serial));
        } catch (RemoteException e) {
            logger.error("setCAPKRevoke-Error: " + e.getCause());
            e.printStackTrace();
        }
        return -1000;
    }

    public static int setPID(byte[] pidData) {
        try {
            int[] array = {17, 1, 1, 1, 1, 1, 1, 1, 1, 8, 8, 8, 1, 1};
            byte[] termCap9F33 = new byte[array[0]];
            byte[] aid9F01 = new byte[array[1]];
            byte[] trmType9F35 = new byte[array[2]];
            byte[] secLevelLimit9F1B = new byte[array[3]];
            byte[] termCntrLimit9F1D = new byte[array[4]];
            byte[] dflTftFlg = new byte[array[5]];
            byte[] tokenFlg = new byte[array[6]];
            byte[] mplaStatus = new byte[array[7]];
            byte[] reserved1 = new byte[array[8]];
            byte[] reserved2 = new byte[array[9]];
            byte[] reserved3 = new byte[array[10]];
            byte[] mpostFlg = new byte[array[11]];
            byte[] qpboc = new byte[array[12]];
            byte[] paywave = new byte[array[13]];
            int length = 0;
            for (int i = 0; i < array.length; i++) {
                length += array[i];
            }
            byte[] tmpBuff = new byte[length];
            // verifyData receives the whole of pidData with its length; the result is only logged
            // and the method returns 0.
            int atchbyarray2len = emv.verifyData(pidData, pidData.length);

            logger.debug("setPID. " + atchbyarray2len + " " + HexUtil.byteArrayToHexString(pidData));
        } catch (RemoteException e) {
            logger.error("setTermConfig-Error: " + e.getCause());
            e.printStackTrace();
        }
        return 0;
    }

    public static int setTermConfig(byte[] config) {
        try {
            // The service's return value is only logged; the caller always gets 0.
            int atchbyarray2len = emv.setTermConfig(config);
            logger.debug("setTermConfig. " + atchbyarray2len + " " + HexUtil.byteArrayToHexString(config));
        } catch (RemoteException e) {
            logger.error("setTermConfig-Error: " + e.getCause());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * This is the only setter that passes the service's code back to the caller; it returns -1 on
     * a RemoteException.
     */
    public static int setTLV(int tag, byte[] atchbarray) {
        try {
            logger.debug("setTLV. " + tag + " " + HexUtil.byteArrayToHexString(atchbarray));
            return emv.setTLV(tag, atchbarray);
        } catch (RemoteException e) {
            logger.error("setTLV-Error: " + e.getCause());
            e.printStackTrace();
            return -1;
        }
    }

    public static int setExceptPAN(byte[] pan) {
        try {
            logger.debug ("setExceptPAN. " + HexUtil.byteArrayToHexString(pan));
            // The PAN bytes are sent with their length and a fixed 1; errors are logged and 0 is
            // returned.
            emv.sendApdu(pan, pan.length, 1);
        } catch (RemoteException e) {
            logger.error("setExceptPAN-Error: " + e.getCause());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Implemented in the emvcl library, so it can be called only after init(Context) has loaded
     * that library.
     */
    public static native void init();

    public static int setKernelID(int kernelSetID){
        kernelID = kernelSetID;
        logger.debug("setKernelID: "+kernelID);
        return 0;
    }
    /**
     * getTLV calls this to decide whether tag 0x57 should be rebuilt for kernel 4.
     */
    public static int getKernelID(){
        logger.debug("getKernelID: "+kernelID);
        return kernelID;
    }

    public static int deleteCAPKs() {
        try {
            logger.debug("deleteCAPKs.");
            // Returns the service's own code, which is the same call the CAPK bit of deleteConfs
            // triggers; -1 on an exception.
            return emv.getCardType();
        } catch (Exception e) {
            logger.error("deleteCAPKs-Error: " + e.getCause());
            e.printStackTrace();
        }
        return -1;
    }

    public static int deleteAIDs() {
        try {
            logger.debug("deleteAIDs.");
            // Returns the service's own code, which is the same call the AID bit of deleteConfs
            // triggers; -1 on an exception.
            return emv.getState();
        } catch (Exception e) {
            logger.error("deleteAIDs-Error: " + e.getCause());
            e.printStackTrace();
        }
        return -1;
    }

    // Restart service
    public static void rebindService(){
        // Starts the thread and returns at once, so callers can return 2 without waiting for the
        // rebind.
        new EmvInitThread().start();
    }

    //Tag 82 markup based on AIP's Magstripe Support
    public static int setCheckTag82(int validate){
        // Written only by getTLV when tag 0x82 is read, and it stays set until the next read of
        // that tag.
        checktag82=validate;
        return 0;
    }
    public static int getCheckTag82(){
        return checktag82;
    }
}
