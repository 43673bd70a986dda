/*
 * Keeps five stored configuration blobs, one per slot, both in the static fileData array and in
 * the app's files directory as EPWPTS0 to EPWPTS4, and replays them to the EMV service. The
 * constructor loads each file and then calls update once. Callers are expected to feed slots 0 to
 * 4 in order through setSlot: slot 0 resets changed, each slot whose data differs is saved to its
 * file, and slot 4 calls update if anything changed in that pass. update parses each blob with
 * KernelTlvBundle.parse and hands the bundles to sendByKernel in slot order.
 */
package bribevan;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class CardDataStore implements Record {
    private static final String TAG = StringUtils.newStringBuilder("EPWP|").append("j").toString();

    public Context context;
    public EmvCoreClient emv;
    /**
     * Static, so every instance shares and overwrites the same five slots; the index equals the
     * file-name suffix.
     */
    public static byte[][] fileData = new byte[5][];
    /**
     * Reset by slot 0 and set by any slot that differs, so slot 4 can tell whether the pass
     * changed anything.
     */
    public static boolean changed = false;

    public CardDataStore(Context context, EmvCoreClient emv) {
        this.context = context;
        this.emv = emv;
        try {
            // Null when the file is missing, unreadable or over 10000 bytes.
            fileData[0] = HexUtil.read(new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS0"), 10000);
            fileData[1] = HexUtil.read(new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS1"), 10000);
            fileData[2] = HexUtil.read(new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS2"), 10000);
            fileData[3] = HexUtil.read(new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS3"), 10000);
            fileData[4] = HexUtil.read(new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS4"), 10000);
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSlot(int slot, byte[] data) {
        try {
            if (slot == 0) {
                changed = false;
            }
            // Arrays.equals compares contents and treats two nulls as equal, so resending
            // identical data writes nothing and leaves changed as it was.
            if (!Arrays.equals(data, fileData[slot])) {
                fileData[slot] = data;
                writeSlot(slot);
                changed = true;
            }
            // The last slot triggers a resend when any slot changed
            if (slot >= 4 && changed) {
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() throws RemoteException {
        KernelTlvBundle tlvBundle1 = KernelTlvBundle.parse(fileData[0]);
        KernelTlvBundle tlvBundle2 = KernelTlvBundle.parse(fileData[1]);
        KernelTlvBundle tlvBundle3 = KernelTlvBundle.parse(fileData[2]);
        KernelTlvBundle tlvBundle4 = KernelTlvBundle.parse(fileData[3]);
        KernelTlvBundle tlvBundle5 = KernelTlvBundle.parse(fileData[4]);

        // Exit if all files are empty
        if (
            tlvBundle1.data.length <= 0 &&
            tlvBundle2.data.length <= 0 &&
            tlvBundle3.data.length <= 0 &&
            tlvBundle4.data.length <= 0 &&
            tlvBundle5.data.length <= 0
        ) return;

        // Called once before any bundle is sent, and only when at least one slot has data.
        emv.getState();

        KernelTlvBundle.sendByKernel(tlvBundle1, context, emv);
        KernelTlvBundle.sendByKernel(tlvBundle2, context, emv);
        KernelTlvBundle.sendByKernel(tlvBundle3, context, emv);
        KernelTlvBundle.sendByKernel(tlvBundle4, context, emv);
        KernelTlvBundle.sendByKernel(tlvBundle5, context, emv);
    }

    public final void writeSlot(int slot) {
        try {
            // Same path the constructor reads; the file is truncated and rewritten whole.
            FileOutputStream f = new FileOutputStream(
                    context.getFilesDir().getAbsolutePath() + File.separator + "EPWPTS" + slot);
            f.write(fileData[slot]);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
