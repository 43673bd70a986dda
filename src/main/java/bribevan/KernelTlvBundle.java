/*
 * Turns one stored slot blob into a kernel ID, a map of TLVs shared by all records and a list of
 * per-record TLV maps, then pushes each record to the EMV service in the form its kernel ID
 * selects. parse unwraps the outer TLV, then the first TLV inside its value, whose children supply
 * the shared map (holding DF810C, whose first byte is the kernel ID) and the record list.
 * sendByKernel branches on kernelID: 3 and any unlisted ID fill an EmvAppListClient per record and
 * send its bytes to emv.encryptData, 2 also fills BinderPoolManager.emvAppListInterface and calls
 * emv.signData, 4 sends a ProcessRequest then an EmvConfig, and 6 goes through sendDpasRecord.
 * Every value comes from getTlv or getBcdTlv, with a fixed fallback when the tag is absent.
 */
package bribevan;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KernelTlvBundle {
    public static final String TAG = StringUtils.newStringBuilder("EPWP|").append("i").toString();

    /**
     * Value of the outer TLV; stays null when the input is null or the outer TLV fails to parse,
     * and CardDataStore.update reads its length.
     */
    public byte[] data = null;
    /**
     * First byte of DF810C read as a signed byte; stays 0 when parsing stops before it is set.
     */
    public int kernelID;
    public TlvMap commonTlvs;
    /**
     * Per-record maps in stored order; the index into this list is the record number getTlv takes.
     */
    public List<TlvMap> records = new ArrayList<TlvMap>();

    /**
     * Any exception during parsing is printed and the bundle is returned as filled so far, so a
     * failure after kernelID is read leaves a known kernel with fewer records.
     */
    public static KernelTlvBundle parse(byte[] data) {
        // A fresh bundle is returned even for null input, with data null and no records.
        KernelTlvBundle bundle = new KernelTlvBundle();
        try {
            if (data != null) {
                // Only the TLV starting at offset 0 is used; any bytes after it are not read.
                Tlv entryTlv = Tlv.parseTlv(data, 0);
                bundle.data = entryTlv.value;

                // An empty outer value yields a bundle with no records and kernelID 0.
                if (bundle.data.length > 0) {
                    // Child 1 holds the TLVs shared by all records, child 2 the record list (its first entry is skipped)
                    List<Tlv> entryChildren = Tlv.parseTlvList(Tlv.parseTlv(bundle.data, 0).value);
                    bundle.commonTlvs = TlvMap.parseTlvMap(entryChildren.get(1).value);
                    // A byte 0x03 gives kernel 3; bytes from 0x80 up give negative IDs, which fall
                    // to the last branch of sendByKernel.
                    bundle.kernelID = bundle.commonTlvs.get("DF810C")[0];
                    List<Tlv> records = Tlv.parseTlvList(entryChildren.get(2).value);
                    // A record list of one entry produces an empty records list, and then nothing
                    // is sent.
                    for (int i = 1; i < records.size(); i++) {
                        bundle.records.add(TlvMap.parseTlvMap(records.get(i).value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Each branch creates its request objects anew for every record; only emv and the static
     * BinderPoolManager interfaces are shared across records.
     */
    public static void sendByKernel(KernelTlvBundle tlvBundle, Context context, EmvCoreClient emv) {
        // A RemoteException on one record is printed and the loop moves to the next record; any
        // other exception leaves sendByKernel and reaches the caller of update.
        if (tlvBundle.kernelID == 3) {
            for (int i = 0; i < tlvBundle.records.size(); i++) {
                try {
                    EmvAppListClient appList = new EmvAppListClient(context);
                    {
                        // Tag 84 has no fallback: when absent, null is passed on.
                        byte[] v = tlvBundle.getTlv(i, "84");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : null;
                        appList.getAppValue(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F1A");
                        // The fallback is used only when the tag is in neither the record nor the
                        // shared map; found bytes become uppercase hex, so {0x09, 0x86} becomes
                        // "0986".
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0978";
                        appList.setCountryCode(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "5F2A");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0986";
                        appList.deleteApp(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F4E");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "54455354204d45524348204252415A494C";
                        appList.setAppFlag(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F66");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "A2004000";
                        appList.getAppStatus(s);
                    }
                    {
                        // BCD decode: a stored {0x00, 0x50, 0x00} gives 5000, the same as the
                        // fallback.
                        long l = tlvBundle.getBcdTlv(i, "DF8123", 5000);
                        appList.setLimit(l);
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8124", 20000);
                        appList.setTimeLimit(l);
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8126", 7500);
                        appList.setAmount(l);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F33");
                        // Read as an unsigned big-endian integer, so a three-byte value fills the
                        // low 24 bits.
                        int n = v != null ? HexUtil.byteArrayToInt(v) : 14704840;
                        appList.getCount(n);
                    }
                    // These fixed calls follow the tag-derived ones in this order, as in
                    // sendRecord, before toByteArray serializes the list.
                    appList.setAppPriority("00");
                    appList.selectApp(1);
                    appList.removeAid("1");
                    appList.setCardType("0");
                    appList.addAid("1");
                    appList.setLanguage("1");
                    appList.setAppName("1");
                    appList.getAppLength(1);
                    // The serialized list is the only argument encryptData receives.
                    byte[] result = appList.toByteArray();
                    emv.encryptData(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (tlvBundle.kernelID == 2) {
            // Unlike kernel 3, most values go to the static BinderPoolManager.emvAppListInterface,
            // while a subset still goes to the per-record appList; both are read back at the end.
            for (int i = 0; i < tlvBundle.records.size(); i++) {
                try {
                    // This appList receives only 84, the DF8123, DF8124 and DF8126 amounts, 9F1A,
                    // 5F2A and 9F33 plus its fixed calls; every other value goes to the interface.
                    EmvAppListClient appList = new EmvAppListClient(context);
                    {
                        byte[] v = tlvBundle.getTlv(i, "84");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : null;
                        appList.getAppValue(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F40");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "6900F0B001";
                        BinderPoolManager.emvAppListInterface.getTerminalStatus(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F09");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0002";
                        BinderPoolManager.emvAppListInterface.getAppIndex(s);
                    }
                    {
                        // Byte-array settings start from a fallback array that the found value
                        // replaces whole, so a stored value of any length is passed unchanged.
                        byte[] defaultValue = new byte[]{0};
                        byte[] v = tlvBundle.getTlv(i, "DF8117");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setIssuerData(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{0};
                        byte[] v = tlvBundle.getTlv(i, "DF8118");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setCardData(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{0};
                        byte[] v = tlvBundle.getTlv(i, "DF8119");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setTransactionData(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{(byte)0x9f, (byte)0x6a, 4};
                        byte[] v = tlvBundle.getTlv(i, "DF811A");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setAppParameters(defaultValue);
                        // Two-byte big-endian length of the value above
                        byte[] b = new byte[2];
                        // The three-byte fallback gives {0x00, 0x03}; a 300-byte value gives
                        // {0x01, 0x2C}.
                        b[0] = (byte)((defaultValue.length >> 8) & 0xff);
                        b[1] = (byte)(defaultValue.length & 0xff);
                        BinderPoolManager.emvAppListInterface.setTagValue(b);
                    }
                    {
                        byte[] defaultValue = new byte[]{0};
                        byte[] v = tlvBundle.getTlv(i, "DF811B");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setKernelData(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{0, 1};
                        byte[] v = tlvBundle.getTlv(i, "9F6D");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setAppSignature(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{(byte)0x60};
                        byte[] v = tlvBundle.getTlv(i, "DF811E");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setTerminalData(defaultValue);
                    }
                    {
                        byte[] defaultValue = new byte[]{(byte)0x08};
                        byte[] v = tlvBundle.getTlv(i, "DF812C");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setAcquirerData(defaultValue);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F1D");
                        // Hex-string settings follow the same rule: found bytes as uppercase hex,
                        // else the literal fallback.
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "4400000000000000";
                        BinderPoolManager.emvAppListInterface.setTerminalAid(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "1F03");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "9F02065F2A029A039C0195059F3704";
                        BinderPoolManager.emvAppListInterface.setAppOption(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "1F02");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "09F37040";
                        BinderPoolManager.emvAppListInterface.setMerchantId(s);
                    }
                    BinderPoolManager.emvAppListInterface.setCardholderName("1");
                    {
                        // DF8124 feeds both setMaxAmount and appList.setTimeLimit, each with
                        // fallback 0 here rather than the 20000 used by kernel 3.
                        long l = tlvBundle.getBcdTlv(i, "DF8124", 0);
                        BinderPoolManager.emvAppListInterface.setMaxAmount(l);
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8124", 0);
                        appList.setTimeLimit(l);
                    }
                    BinderPoolManager.emvAppListInterface.setServiceCode("1");
                    {
                        // DF8125 is read only in this branch, with fallback 5000.
                        long l = tlvBundle.getBcdTlv(i, "DF8125", 5000);
                        BinderPoolManager.emvAppListInterface.setMinAmount(l);
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8123", 0);
                        appList.setLimit(l);
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8126", 0);
                        appList.setAmount(l);
                    }
                    {
                        byte[] defaultValue = new byte[]{0};
                        byte[] v = tlvBundle.getTlv(i, "DF811F");
                        if (v != null) defaultValue = v;
                        BinderPoolManager.emvAppListInterface.setAppData(defaultValue);
                    }
                    {
                        // DF8120, DF8121 and DF8122 are each read twice below, feeding two setters
                        // with different fallbacks.
                        byte[] v = tlvBundle.getTlv(i, "DF8120");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "840000000C";
                        BinderPoolManager.emvAppListInterface.setTerminalCapability(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8120");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "F45084800C";
                        BinderPoolManager.emvAppListInterface.setAppName(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8121");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "840000000C";
                        BinderPoolManager.emvAppListInterface.setAppFlow(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8121");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        BinderPoolManager.emvAppListInterface.setAppLabel(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8122");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "840000000C";
                        BinderPoolManager.emvAppListInterface.setAppVersion(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8122");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        BinderPoolManager.emvAppListInterface.setAppPreferredName(s);
                    }
                    {
                        // Fallback "0000" here, where kernel 3 and sendRecord use "0978".
                        byte[] v = tlvBundle.getTlv(i, "9F1A");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000";
                        appList.setCountryCode(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "5F2A");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0986";
                        appList.deleteApp(s);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F35");
                        // 9F35 is read as an unsigned integer with fallback 34, the same fallback
                        // kernel 4 and sendDpasRecord use for this tag.
                        int n = v != null ? HexUtil.byteArrayToInt(v) : 34;
                        BinderPoolManager.emvAppListInterface.getLimitFlag(n);
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F33");
                        int n = v != null ? HexUtil.byteArrayToInt(v) : 14704840;
                        appList.getCount(n);
                    }
                    appList.setAppPriority("00");
                    BinderPoolManager.emvAppListInterface.setAppAid("1");
                    BinderPoolManager.emvAppListInterface.setLanguage("1");
                    BinderPoolManager.emvAppListInterface.setDisplayText("1");
                    BinderPoolManager.emvAppListInterface.setCurrency("1");
                    appList.selectApp(1);
                    appList.removeAid("1");
                    appList.setCardType("0");
                    // addAid receives "0" here, where kernel 3 and sendRecord pass "1".
                    appList.addAid("0");
                    appList.setLanguage("1");
                    appList.setAppName("1");
                    // Fixed one-byte value, set after the appList fixed calls and before the
                    // interface is read back.
                    byte[] cvm = new byte[]{1};
                    BinderPoolManager.emvAppListInterface.setCvmData(cvm);
                    appList.getAppLength(1);
                    // readAppList runs after every setter above; signData then receives the
                    // appList bytes first and the interface bytes second.
                    byte[] result1 = BinderPoolManager.emvAppListInterface.readAppList();
                    byte[] result2 = appList.toByteArray();
                    emv.signData(result2, result1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (tlvBundle.kernelID == 4) {
            for (int i = 0; i < tlvBundle.records.size(); i++) {
                // Logged once per record before its two calls.
                Log.d(TAG, "AMEX TLVs");
                try {
                    // Kernel 4 makes two calls per record, processRequest and then
                    // processResponse. If the first throws, the second is skipped for that record.
                    ProcessRequest emvData = new ProcessRequest();
                    {
                        byte[] v = tlvBundle.getTlv(i, "84");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : null;
                        // Null when tag 84 is absent, as in the other branches.
                        emvData.merchantId = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F15");
                        // Empty string when absent, the only empty fallback in this method.
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "";
                        emvData.merchantName = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F09");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0002";
                        emvData.terminalType = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F4E");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "54455354204d45524348204252415A494C";
                        emvData.currencyCode = s;
                    }
                    {
                        // Same BCD tags and fallbacks as kernel 3: DF8126 7500, DF8123 5000,
                        // DF8124 20000.
                        long l = tlvBundle.getBcdTlv(i, "DF8126", 7500);
                        emvData.amountOther = l;
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8123", 5000);
                        emvData.amountAuthorized = l;
                    }
                    {
                        long l = tlvBundle.getBcdTlv(i, "DF8124", 20000);
                        // transactionDate takes the BCD value of DF8124, so a stored {0x02, 0x00,
                        // 0x00} gives 20000.
                        emvData.transactionDate = l;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F66");
                        // Fallback "26000000" here, where kernel 3 uses "A2004000" and sendRecord
                        // "A7004000".
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "26000000";
                        emvData.countryCode = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F0D");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.applicationLabel = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F0E");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.applicationVersion = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F0F");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.interfaceType = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8120");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.transactionType = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8121");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.acquirerId = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "DF8122");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                        emvData.issuerId = s;
                    }
                    emvData.terminalId = "00";
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F33");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "E078C8";
                        // The prefix 9F3303 is constant; with the fallback the field reads
                        // "9F3303E078C8", and a stored value of another length keeps the same
                        // prefix.
                        emvData.extraData = "9F3303" + s;
                    }
                    emv.processRequest(emvData);

                    EmvConfig data = new EmvConfig();
                    data.version = 4;
                    data.signature = HexUtil.hexStringToByteArray("013C5000");
                    // (byte) 0xC0 is -64 as a Java byte.
                    data.priority = (byte)0xC0;
                    // Same DF8123, DF8124 and DF8126 lookups and defaults as in the ProcessRequest above.
                    // timestamp below also reads DF8123.
                    data.limitLow = tlvBundle.getBcdTlv(i, "DF8123", 5000);
                    data.threshold = tlvBundle.getBcdTlv(i, "DF8124", 20000);
                    data.limitHigh = tlvBundle.getBcdTlv(i, "DF8126", 7500);
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F33");
                        // Fallback 14710984 here differs from the 14704840 used for 9F33 in the
                        // other branches.
                        data.status = v != null ? HexUtil.byteArrayToInt(v) : 14710984;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F35");
                        data.sequence = v != null ? HexUtil.byteArrayToInt(v) : 34;
                    }
                    data.data = HexUtil.hexStringToByteArray("D8E04000");
                    data.timestamp = tlvBundle.getBcdTlv(i, "DF8123", 5000);
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F1A");
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "0076";
                        // Fallback "0076" here and in sendDpasRecord, unlike the other branches.
                        data.label = s;
                    }
                    {
                        byte[] v = tlvBundle.getTlv(i, "9F40");
                        // Same tag 9F40 as the kernel 2 terminal status, with a different
                        // fallback.
                        String s = v != null ? HexUtil.byteArrayToHexString(v) : "7000F0A001";
                        data.name = s;
                    }
                    // This second call goes through the static BinderPoolManager.emvCoreInterface
                    // rather than emv; a RemoteException from either call is dropped without
                    // logging and the loop moves to the next record.
                    BinderPoolManager.emvCoreInterface.processResponse(data);
                } catch (RemoteException e) {

                }
            }
        }
        else if (tlvBundle.kernelID == 6) {
            // Kernel 6 delegates each record to sendDpasRecord, which takes no Context.
            for (int i = 0; i < tlvBundle.records.size(); i++) {
                sendDpasRecord(tlvBundle, i, emv);
            }
        }
        else {
            // Any other ID, including 0 and negative values, goes through sendRecord; with no
            // records nothing is sent.
            for (int i = 0; i < tlvBundle.records.size(); i++) {
                sendRecord(tlvBundle, i, context, emv);
            }
        }
    }

    // Looks the tag up in the record first, then in the TLVs common to all records
    public byte[] getTlv(int record, String tag) {
        // Any exception, such as an out-of-range record index, is printed and null returned, which
        // every caller treats as an absent tag and replaces with its fallback.
        try {
            // A tag present in the record hides the shared value even when the two differ.
            if (records.get(record).containsKey(tag)) {
                return records.get(record).get(tag);
            }
            else {
                // Null when the tag is in neither map.
                return commonTlvs.get(tag);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getBcdTlv(int record, String tag, long defaultValue) {
        byte[] v = getTlv(record, tag);
        // The whole value is decoded two digits per byte; a present but empty value decodes to 0,
        // not to defaultValue.
        if (v != null) {
            return HexUtil.byteArrayToBcd(v, 0, v.length);
        }
        return defaultValue;
    }

    /**
     * Handles kernel IDs other than 2, 3, 4 and 6; it matches the kernel 3 branch except that tags
     * 9F4E and 9F66 go to the static BinderPoolManager.emvAppListInterface, and 9F66 falls back to
     * "A7004000".
     */
    public static void sendRecord(KernelTlvBundle tlvBundle, int i, Context context, EmvCoreClient emv) {
        try {
            EmvAppListClient appList = new EmvAppListClient(context);
            {
                byte[] v = tlvBundle.getTlv(i, "84");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : null;
                appList.getAppValue(s);
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F1A");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0978";
                appList.setCountryCode(s);
            }
            {
                byte[] v = tlvBundle.getTlv(i, "5F2A");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0986";
                appList.deleteApp(s);
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F4E");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "54455354204d45524348204252415A494C";
                BinderPoolManager.emvAppListInterface.setMerchantName(s);
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F66");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "A7004000";
                BinderPoolManager.emvAppListInterface.setAppSelection(s);
            }
            {
                long l = tlvBundle.getBcdTlv(i, "DF8123", 5000);
                appList.setLimit(l);
            }
            {
                long l = tlvBundle.getBcdTlv(i, "DF8124", 20000);
                appList.setTimeLimit(l);
            }
            {
                long l = tlvBundle.getBcdTlv(i, "DF8126", 7500);
                appList.setAmount(l);
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F33");
                int n = v != null ? HexUtil.byteArrayToInt(v) : 14704840;
                appList.getCount(n);
            }
            appList.setAppPriority("00");
            appList.selectApp(1);
            appList.removeAid("1");
            appList.setCardType("0");
            appList.addAid("1");
            appList.setLanguage("1");
            appList.setAppName("1");
            appList.getAppLength(1);
            byte[] result = appList.toByteArray();
            emv.encryptData(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one record as two calls: an AidConfig through emv.setCapkConfig, then a DiscoverCapk
     * through BinderPoolManager.emvCoreInterface.setTermParam. A RemoteException from either is
     * dropped without logging, and one from the first skips the second.
     */
    public static void sendDpasRecord(KernelTlvBundle tlvBundle, int i, EmvCoreClient emv) {
        Log.d(TAG, "DPAS TLVs");
        try {
            AidConfig data = new AidConfig();
            {
                byte[] v = tlvBundle.getTlv(i, "84");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : null;
                data.label = s;
            }
            {
                byte[] v = tlvBundle.getTlv(i, "DF8120");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                data.tacDefault = s;
            }
            {
                byte[] v = tlvBundle.getTlv(i, "DF8121");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                data.tacDenial = s;
            }
            {
                byte[] v = tlvBundle.getTlv(i, "DF8122");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0000000000";
                data.tacOnline = s;
            }
            data.defaultDdol = "00";
            {
                byte[] v = tlvBundle.getTlv(i, "9F33");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "E0E808";
                // terminalId holds two TLVs as hex text: with both fallbacks it reads
                // "9F3303E0E808" followed by "9F6604B600C000"; the length bytes 03 and 04 are
                // constant.
                data.terminalId = "9F3303" + s;
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F66");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "B600C000";
                data.terminalId += "9F6604" + s;
            }
            {
                // Rebuilds the same text as terminalId with its own lookups for the log, so
                // changes to the fallbacks must be made in both places.
                StringBuilder str = new StringBuilder("set TLVData: ");
                byte[] v = tlvBundle.getTlv(i, "9F33");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "E0E808";
                str.append("9F3303").append(s);
                v = tlvBundle.getTlv(i, "9F66");
                s = v != null ? HexUtil.byteArrayToHexString(v) : "B600C000";
                str.append("9F6604").append(s);
                Log.d(TAG, str.toString());
            }
            emv.setCapkConfig(data);

            DiscoverCapk d = new DiscoverCapk();
            // The terminal settings go into DiscoverCapk's fields by type, in its parcel order.
            d.keyType = 6;
            {
                byte[] v = tlvBundle.getTlv(i, "9F35");
                // The cast keeps only the low 8 bits, so the fallback 34 stays 34 and a stored
                // 0x0122 would become 0x22.
                d.hashAlgorithm = (byte)(v != null ? HexUtil.byteArrayToInt(v) : 34);
            }
            // validFrom and validUntil both come from DF8123 with fallback 5000.
            d.validFrom = tlvBundle.getBcdTlv(i, "DF8123", 5000);
            {
                byte[] v = tlvBundle.getTlv(i, "9F1A");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0076";
                d.keyLabel = s;
            }
            d.keySerial = "0840";
            {
                byte[] v = tlvBundle.getTlv(i, "9F33");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "E0E808";
                // The 9F33 value is reused as hashValue, the same hex that the AidConfig
                // terminalId carries after 9F3303.
                d.hashValue = s;
            }
            // flagA to flagE are constants for every record.
            d.flagA = 1;
            d.flagB = 1;
            d.flagC = 30;
            {
                byte[] v = tlvBundle.getTlv(i, "9F66");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "B600C000";
                // The 9F66 value fills certificate here as well as part of the AidConfig
                // terminalId above.
                d.certificate = s;
            }
            {
                byte[] v = tlvBundle.getTlv(i, "9F09");
                String s = v != null ? HexUtil.byteArrayToHexString(v) : "0002";
                d.issuer = s;
            }
            d.validUntil = tlvBundle.getBcdTlv(i, "DF8123", 5000);
            // issuedAt and expiry take the DF8126 and DF8124 BCD values with the same fallbacks as
            // the other branches.
            d.issuedAt = tlvBundle.getBcdTlv(i, "DF8126", 7500);
            d.expiry = tlvBundle.getBcdTlv(i, "DF8124", 20000);
            d.flagD = 1;
            d.flagE = 1;
            BinderPoolManager.emvCoreInterface.setTermParam(d);
        } catch (RemoteException e) {

        }
    }
}
