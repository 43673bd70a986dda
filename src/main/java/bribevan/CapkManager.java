/*
 * Keeps the terminal's set of public key records on disk and loads them into the EMV client. The
 * constructor reads the saved blob from a file under the app's files directory and installs it.
 * compareAndUpdate later takes a fresh blob and saves and reinstalls it only when its bytes differ
 * from those held in capkData. installCapks parses the blob into CapkEntry objects and routes each
 * one by its RID to one of three loading paths on the EmvCoreClient. Every method catches and
 * prints its own exceptions, so callers never see a failure.
 */
package bribevan;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CapkManager {
    public static final String TAG = StringUtils.newStringBuilder("EPWP|").append("e").toString();
    public Context context;
    public EmvCoreClient emv;
    /**
     * Holds the last blob installed or read from disk. It stays null when the file read fails, so
     * the next compareAndUpdate with any non-null blob counts as a change.
     */
    public byte[] capkData;

    public CapkManager(Context context, EmvCoreClient emv) {
        this.capkData = null;
        this.context = context;
        this.emv = emv;
        try {
            // This file name must match the one saveCapkFile writes, because this read is how a
            // saved blob survives a restart.
            this.capkData = HexUtil.read(new File(new StringBuilder().append(this.context.getFilesDir().getAbsolutePath()).append(File.separator).append("EPWPCAPK").toString()), 20000);
            installCapks(this.capkData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an outer TLV whose value is a list of TLVs. Each of those holds a TLV map with tags
     * DFCA00 to DFCA04 for RID, index, modulus, exponent and checksum. A parse error stops the
     * loop, but the entries built so far are still returned, so a damaged entry drops itself and
     * every entry after it.
     */
    public final List<CapkEntry> parseCapks(byte[] capkBytes) {
        List<CapkEntry> res = new ArrayList();
        try {
            byte[] data = Tlv.parseTlv(capkBytes, 0).value;
            List<Tlv> values = Tlv.parseTlvList(data);
            for (int i = 0; i < values.size(); i++) {
                CapkEntry entry = new CapkEntry();
                HashMap tlvMap = TlvMap.parseTlvMap(((Tlv) values.get(i)).value);
                entry.rid = HexUtil.byteArrayToHexString((byte[]) tlvMap.get("DFCA00"));
                entry.index = HexUtil.byteArrayToHexString((byte[]) tlvMap.get("DFCA01"));
                entry.modulus = HexUtil.byteArrayToHexString((byte[]) tlvMap.get("DFCA02"));
                entry.exponent = HexUtil.byteArrayToHexString((byte[]) tlvMap.get("DFCA03"));
                entry.checksum = HexUtil.byteArrayToHexString((byte[]) tlvMap.get("DFCA04"));
                res.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void compareAndUpdate(byte[] capkData) {
        try {
            String str = TAG;
            Log.d(str, "Comparing capkddata.");
            // Arrays.equals compares contents and treats two nulls as equal, so a null blob
            // arriving while none is held does nothing.
            if (Arrays.equals(capkData, this.capkData)) {
                Log.d(str, "Comparing capkddata finished: same.");
                return;
            }
            Log.d(str, "Comparing capkddata finished: different.");
            // The field is set before saveCapkFile because that method writes this.capkData.
            // Saving comes before installing, so the file already holds the new blob if
            // installation fails partway.
            this.capkData = capkData;
            saveCapkFile();
            installCapks(capkData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void installCapks(byte[] capkData) {
        try {
            String str = TAG;
            Log.d(str, "Update CAPKS");
            if (capkData == null) {
                Log.d(str, "DATA NULL");
                return;
            }
            this.emv.getCardType();
            // RIDs outside the three groups below are skipped. substring(0, 40) needs a checksum
            // of at least 40 hex characters. A shorter one throws, and the outer catch then ends
            // the loop, leaving every later key uninstalled.
            for (CapkEntry c : parseCapks(capkData)) {
                if (c.rid.equals("A000000004") || c.rid.equals("A000000003") || c.rid.equals("A000000333")) {
                    // these keys go through the shared builder as a serialized message
                    new IcapkClient(this.context);
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).verifyCapk(c.rid);
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).setCapkFlag(c.index);
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).getCapkStatus(c.modulus);
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).loadCapk(c.exponent);
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).deleteCapk(c.checksum.substring(0, 40));
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).checkCapk("20311231");
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).addCapk("01");
                    ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).getCapkCount("01");
                    byte[] capkBytes = ((CapkMessages.Capk.Builder) EmvGlobals.capkBuilder).toByteArray();
                    this.emv.writeData(capkBytes);
                } else if (c.rid.equals("A000000025")) {
                    AmexCapk config = new AmexCapk();
                    config.checksum = c.checksum.substring(0, 40);
                    config.exponent = c.exponent;
                    config.index = c.index;
                    config.modulus = c.modulus;
                    // This is the length of the hex string, not of the key: a 256-byte modulus
                    // gives 512.
                    config.modulusLength = config.modulus.length();
                    config.rid = c.rid;
                    this.emv.setAidConfig(config);
                } else if (c.rid.equals("A000000152") || c.rid.equals("A000000324") || c.rid.equals("A000000494")) {
                    // Uses the same fields and the same 40-character checksum cut as the branch
                    // above, but carries them in an EmvResultClient passed to setTermParam.
                    EmvResultClient config2 = new EmvResultClient();
                    config2.checksum = c.checksum.substring(0, 40);
                    config2.exponent = c.exponent;
                    config2.index = c.index;
                    config2.modulus = c.modulus;
                    config2.modulusLength = config2.modulus.length();
                    config2.rid = c.rid;
                    this.emv.setTermParam(config2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole file with capkData. A write failure is only printed.
     */
    public final void saveCapkFile() {
        try {
            FileOutputStream fos = new FileOutputStream(new StringBuilder().append(this.context.getFilesDir().getAbsolutePath()).append(File.separator).append("EPWPCAPK").toString());
            fos.write(this.capkData);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
