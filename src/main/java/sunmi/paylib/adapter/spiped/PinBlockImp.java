/*
 * Gets PIN blocks from a pin pad service reached through SunmiPayKernel, either by running
 * interactive PIN entry or by having the pad compute a block from supplied data. The two
 * interactive methods build a parameter Bundle and start entry with initPinPadEx. They then park
 * the calling thread on a two-party CyclicBarrier until a listener callback stores the outcome in
 * the shared inputState and mPinBlock fields and joins the barrier. The other methods map a
 * caller's format byte or enum to the pad's pinblockFormat code, sometimes advancing the DUKPT KSN
 * first, then call getPinBlock and trim its output buffer.
 */
package sunmi.paylib.adapter.spiped;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;

import java.util.Arrays;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import sunmi.paylib.LogUtil;
import sunmi.paylib.SunmiPayKernel;
import sunmi.paylib.adapter.bean.EDUKPTPinModeSP;
import sunmi.paylib.adapter.bean.SPDUKPTResult;
import sunmi.paylib.adapter.exception.SPPedException;
import sunmi.paylib.adapter.utils.ByteUtil;
import sunmi.paylib.adapter.utils.GUtil;

public class PinBlockImp {

    private final static String TAG = "PinBlockImp";

    private PinBlockImp() {
    }

    /**
     * Returns the one shared instance, which Singleton builds through the private constructor on
     * first use, so every caller shares the barrier and result fields below.
     */
    public static PinBlockImp getInstance() {
        return Singleton.getObjectInstance(PinBlockImp.class);
    }

    /**
     * The two parties are the thread waiting in a synchronizeGet method and the binder thread
     * delivering onConfirm, onCancel or onError. Neither passes until both arrive, after which the
     * barrier is ready for the next entry.
     */
    private final CyclicBarrier cyclicBarrier = new CyclicBarrier(2);
    /**
     * Outcome of the latest entry, written by the listener before it joins the barrier: 0 after
     * onConfirm, the cancel code after onCancel, or the pad's code after onError. The value -1
     * appears only before the first entry.
     */
    private int inputState = -1;
    /**
     * Block from the latest confirmed entry after PedUtil.processPinBlock. It is not cleared
     * between entries and is read only after inputState has been checked to be 0.
     */
    private byte[] mPinBlock;

    /**
     * Runs interactive DUKPT entry and blocks until a callback reports back. On success it pairs
     * the processed block with the KSN that PedUtil.getCurrentDesKsn gives for keyIndex.
     */
    SPDUKPTResult synchronizeGetDukptPin(byte keyIndex, String expPinLen, int pinBlockFormat,
                                         byte[] dataIn, int timeoutMs) throws SPPedException {
        LogUtil.e(TAG, "keyIndex:" + keyIndex + "  expPinLen:" + expPinLen
                + "  pinBlockFormat:" + pinBlockFormat
                + "  dataInLen:" + lengthOf(dataIn) + "  timeoutMs:" + timeoutMs);

        try {

            // expPinLen is a comma list whose first and last entries give the minimum and maximum
            // PIN length, e.g. "4,5,6" gives 4 and 6, and "6" gives 6 and 6. A bound that fails to
            // parse keeps its default, so "x,8" gives 0 and 6 while "4,x" gives 4 and 6.
            String[] ss = expPinLen.split(",");
            int min = 0;
            int max = 6;
            if (ss.length > 0) {
                try {
                    min = Integer.parseInt(ss[0]);
                    max = Integer.parseInt(ss[ss.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Bundle bundle = new Bundle();
            bundle.putInt("pinPadType", 0);
            bundle.putInt("pinType", 0);
            // isOrderNumKey is read from SPIPed when entry starts, so a later change does not
            // affect an entry already running.
            bundle.putInt("isOrderNumKey", SPIPed.getInstance().isOrderNumKey);
            bundle.putByteArray("pan", dataIn);
            bundle.putInt("pinKeyIndex", keyIndex);

            bundle.putInt("minInput", min);
            bundle.putInt("maxInput", max);
            bundle.putInt("timeout", timeoutMs);

            //keySystem: 0：MKSK（Master Session），1：DUKPT
            int keySystem = 1;
            bundle.putInt("keySystem", keySystem);

            //algorithmType: 0：3DES， 1：SM4， 2：AES
            int algorithmType = 2;
            bundle.putInt("algorithmType", algorithmType);

            //pinblockFormat: 0:ISO9564-format0,1:ISO9564-format1,2:ISO9564-format2,3:ANSI X9.8,4:HKEPS,5:HKMA RuleA,6:HKMA RuleB,7:AS2805
            bundle.putInt("pinblockFormat", pinBlockFormat);
            // Logged through describeBundle so the pan bytes stay out of the log.
            LogUtil.e(TAG, describeBundle(bundle));
            // The Stub's callbacks run on a binder thread; each one records its result in the
            // shared fields and then meets this thread at the barrier wait below.
            SunmiPayKernel.getInstance().mPinPadOptV2.initPinPadEx(bundle, new PinPadListenerV2.Stub() {
                @Override
                public void onPinLength(int length) {
                    //点击1个键回调一次，用于提示界面显示*符号
                    LogUtil.e(TAG, "length：" + length);
                }

                @Override
                public void onConfirm(int type, byte[] pinBlock) {
                    LogUtil.e(TAG, "onConfirm type：" + type + "  pinBlockLen:" + lengthOf(pinBlock));
                    // The state and block are stored before the barrier wait, so by the time the
                    // caller is released it sees 0 and a fresh mPinBlock.
                    inputState = 0;
                    mPinBlock = PedUtil.processPinBlock(pinBlock);
                    try {
                        // Exceptions from the wait are printed only, so nothing is thrown back to
                        // the pin pad service.
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.e(TAG, "onCancel");
                    inputState = AidlErrorCode.ERROR_INPUT_CANCEL.getCode();
                    try {
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i) {
                    LogUtil.e(TAG, "onError:" + i);
                    // The pad's error code is kept as is and becomes the code of the caller's
                    // SPPedException.
                    inputState = i;
                    try {
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                // The wait has no timeout of its own; it ends only when a callback joins, the
                // thread is interrupted or the barrier is broken.
                cyclicBarrier.await();
            } catch (BrokenBarrierException | InterruptedException e) {
                e.printStackTrace();
                // Resetting leaves a usable barrier for the next entry instead of a broken one;
                // the failure is reported as ERROR_INPUT_PIN.
                cyclicBarrier.reset();
                throw new SPPedException(AidlErrorCode.ERROR_INPUT_PIN);
            }
            // Any non-zero state, from either a cancel or a pad error, is thrown as an
            // SPPedException carrying that code.
            if (inputState != 0) {
                throw new SPPedException(inputState);
            }
            SPDUKPTResult result = new SPDUKPTResult();
            result.setResultSP(mPinBlock);
            // The KSN is read after entry has finished, for the same keyIndex that was passed as
            // pinKeyIndex.
            result.setKsnSP(PedUtil.getCurrentDesKsn(keyIndex));
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Same interactive flow and barrier handshake as the DUKPT entry, but with keySystem 0, and it
     * returns only the processed block with no KSN.
     */
    byte[] synchronizeGetMKSKPin(byte keyIndex, String expPinLen, byte[] dataIn,
                                 int pinBlockFormat, int timeoutMs) throws SPPedException {
        LogUtil.e(TAG, "keyIndex:" + keyIndex + "  expPinLen:" + expPinLen
                + "  dataInLen:" + lengthOf(dataIn)
                + "  pinBlockFormat:" + pinBlockFormat + "  timeoutMs:" + timeoutMs);

        try {

            String[] ss = expPinLen.split(",");
            int min = 0;
            int max = 6;
            if (ss.length > 0) {
                try {
                    min = Integer.parseInt(ss[0]);
                    max = Integer.parseInt(ss[ss.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Bundle bundle = new Bundle();
            bundle.putInt("pinPadType", 0);
            bundle.putInt("pinType", 0);
            bundle.putInt("isOrderNumKey", SPIPed.getInstance().isOrderNumKey);
            bundle.putByteArray("pan", dataIn);
            bundle.putInt("pinKeyIndex", keyIndex);

            bundle.putInt("minInput", min);
            bundle.putInt("maxInput", max);
            bundle.putInt("timeout", timeoutMs);

            //keySystem: 0：MKSK（Master Session），1：DUKPT
            int keySystem = 0;
            bundle.putInt("keySystem", keySystem);

            //algorithmType: 0：3DES， 1：SM4， 2：AES
            int algorithmType = 2;
            bundle.putInt("algorithmType", algorithmType);

            //pinblockFormat: 0:ISO9564-format0,1:ISO9564-format1,2:ISO9564-format2,3:ANSI X9.8,4:HKEPS,5:HKMA RuleA,6:HKMA RuleB,7:AS2805
            bundle.putInt("pinblockFormat", pinBlockFormat);
            LogUtil.e(TAG, describeBundle(bundle));
            SunmiPayKernel.getInstance().mPinPadOptV2.initPinPadEx(bundle, new PinPadListenerV2.Stub() {
                @Override
                public void onPinLength(int length) {
                    //点击1个键回调一次，用于提示界面显示*符号
                    LogUtil.e(TAG, "length：" + length);
                }

                @Override
                public void onConfirm(int type, byte[] pinBlock) {
                    LogUtil.e(TAG, "onConfirm type：" + type + "  pinBlockLen:" + lengthOf(pinBlock));
                    inputState = 0;
                    mPinBlock = PedUtil.processPinBlock(pinBlock);
                    try {
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.e(TAG, "onCancel");
                    inputState = AidlErrorCode.ERROR_INPUT_CANCEL.getCode();
                    try {
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i) {
                    LogUtil.e(TAG, "onError:" + i);
                    inputState = i;
                    try {
                        cyclicBarrier.await();
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                cyclicBarrier.await();
            } catch (BrokenBarrierException | InterruptedException e) {
                e.printStackTrace();
                cyclicBarrier.reset();
                throw new SPPedException(AidlErrorCode.ERROR_INPUT_PIN);
            }
            if (inputState != 0) {
                throw new SPPedException(inputState);
            }
            return mPinBlock;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    /**
     * Computes an AES DUKPT block without interactive entry. Only format 0x24 is accepted, mapping
     * to pad format 7, and pinData is passed as pan unchanged.
     */
    SPDUKPTResult getAesDUKPTPinBlock(byte groupIndex, byte[] pinData, byte pinBlockFormat)
            throws SPPedException {
        LogUtil.e(TAG, "groupIndex:" + groupIndex + "  dataInLen:" + lengthOf(pinData) + "  mode:" + pinBlockFormat);

        Bundle bundle = new Bundle();
        //keySystem: 0：MKSK（Master Session），1：DUKPT
        bundle.putInt("keySystem", 1);
        bundle.putInt("pinKeyIndex", groupIndex);
        //algorithmType: 0：3DES， 1：SM4， 2：AES
        bundle.putInt("algorithmType", 2);
        bundle.putByteArray("pan", pinData);
        bundle.putInt("pinblockFormat", processDPKPTPinBlockFormat(pinBlockFormat));
        //返回的pinblock
        byte[] pinBlock = new byte[16];
        try {
            LogUtil.e(TAG, describeBundle(bundle));
            int result = SunmiPayKernel.getInstance().mPinPadOptV2.getPinBlock(bundle, pinBlock);
            LogUtil.e(TAG, "getPinBlock result:" + result);
            if (result < 0) {
                throw new SPPedException(result);
            }
            SPDUKPTResult spdukptResult = new SPDUKPTResult();
            // Trims the buffer to the reported length, e.g. a result of 16 keeps the whole buffer
            // and a result of 8 keeps the first 8 bytes.
            spdukptResult.setResultSP(Arrays.copyOf(pinBlock, result));
            // The KSN is read after the block is made, from the AES counter for groupIndex.
            spdukptResult.setKsnSP(PedUtil.getCurrentAesKsn(groupIndex));
            return spdukptResult;

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }

    }

    /**
     * Computes a block with algorithmType 0 under DUKPT. The format byte decides both whether
     * pinData is trimmed and whether the KSN is advanced first.
     */
    SPDUKPTResult getDUKPTPinBlock(byte groupIndex, byte[] pinData, byte pinBlockFormat)
            throws SPPedException {
        LogUtil.e(TAG, "groupIndex:" + groupIndex + "  dataInLen:" + lengthOf(pinData) + "  mode:" + pinBlockFormat);
        Bundle bundle = new Bundle();
        //keySystem: 0：MKSK（Master Session），1：DUKPT
        bundle.putInt("keySystem", 1);
        bundle.putInt("pinKeyIndex", groupIndex);
        //algorithmType: 0：3DES， 1：SM4， 2：AES
        bundle.putInt("algorithmType", 0);
        // pan is prepared before the format is mapped. As a result, a pinData shorter than 16
        // bytes for 0x00 or 0x02 throws ERROR_PARAM before any KSN increase happens.
        bundle.putByteArray("pan", processPinBlockDataIn(pinBlockFormat, pinData));
        bundle.putInt("pinblockFormat", processDPKPTPinBlockFormat(pinBlockFormat, groupIndex));
        byte[] pinBlock = new byte[8];
        try {
            LogUtil.e(TAG, describeBundle(bundle));
            int result = SunmiPayKernel.getInstance().mPinPadOptV2.getPinBlock(bundle, pinBlock);
            LogUtil.e(TAG, "getPinBlock result:" + result);
            if (result < 0) {
                throw new SPPedException(result);
            }
            SPDUKPTResult spdukptResult = new SPDUKPTResult();
            spdukptResult.setResultSP(Arrays.copyOf(pinBlock, result));
            // The KSN is read after any increase made while mapping the format above, so it
            // includes that step.
            spdukptResult.setKsnSP(PedUtil.getCurrentDesKsn(groupIndex));
            return spdukptResult;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * Computes an MKSK block with algorithmType 1 from pinData and returns the buffer trimmed to
     * the reported length, with no KSN.
     */
    byte[] getPinBlock(byte keyIndex, byte[] pinData, byte pinBlockFormat)
            throws SPPedException {
        LogUtil.e(TAG, "keyIndex:" + keyIndex + "  dataInLen:" + lengthOf(pinData) + "  mode:" + pinBlockFormat);
        Bundle bundle = new Bundle();
        //keySystem: 0：MKSK（Master Session），1：DUKPT
        bundle.putInt("keySystem", 0);
        bundle.putInt("pinKeyIndex", keyIndex);
        //algorithmType: 0：3DES， 1：SM4， 2：AES
        bundle.putInt("algorithmType", 1);
        bundle.putByteArray("pan", processPinBlockDataIn(pinBlockFormat, pinData));
        bundle.putInt("pinblockFormat", processPinBlockFormat(pinBlockFormat));

        byte[] pinBlock = new byte[16];
        try {
            LogUtil.e(TAG, describeBundle(bundle));
            int result = SunmiPayKernel.getInstance().mPinPadOptV2.getPinBlock(bundle, pinBlock);
            LogUtil.e(TAG, "getPinBlock result:" + result);
            if (result < 0) {
                throw new SPPedException(result);
            }
            return Arrays.copyOf(pinBlock, result);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

    /**
     * For modes 0x00 and 0x02, dataIn must hold at least 16 bytes and its first 4 are dropped,
     * e.g. 16 bytes in gives bytes 4 to 15, 12 bytes out. Other modes return the same array
     * reference.
     */
    byte[] processPinBlockDataIn(byte mode, byte[] dataIn) throws SPPedException {
        switch (mode) {
            case 0x00:
            case 0x02:
                if (dataIn.length < 16) {
                    throw new SPPedException(AidlErrorCode.ERROR_PARAM);
                } else {
                    return Arrays.copyOfRange(dataIn, 4, dataIn.length);
                }
            default:
                return dataIn;
        }
    }

    /**
     * For the ISO9564_0 modes, with or without INC, the first 4 bytes are dropped with no minimum
     * length, so an array shorter than 4 makes copyOfRange throw IllegalArgumentException.
     */
    static byte[] processPinBlockDataIn(EDUKPTPinModeSP mode, byte[] dataIn) {
        switch (mode) {
            case ISO9564_0_INC:
            case ISO9564_0:
                return Arrays.copyOfRange(dataIn, 4, dataIn.length);
            default:
                return dataIn;
        }
    }

    /**
     * Each _INC mode advances the KSN for groupIndex before yielding its base format, e.g.
     * ISO9564_1_INC increases the KSN then falls into ISO9564_1 and returns 1. Both HKEPS forms
     * give 4, and any other mode throws ERROR_PARAM.
     */
    static int processDPKPTPinBlockFormat(int groupIndex, EDUKPTPinModeSP pinBlockFormat)
            throws SPPedException {
        switch (pinBlockFormat) {
            case HKEPS_INC:
                PedUtil.dukptIncreaseKSN(groupIndex);
                return 4;
            case HKEPS:
                return 4;

            case ISO9564_0_INC:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case ISO9564_0:
                return 0;

            case ISO9564_1_INC:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case ISO9564_1:
                return 1;

            case ISO9564_2_INC:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case ISO9564_2:
                return 2;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    /**
     * Bytes 0x00 to 0x03 advance the KSN and 0x20 to 0x23 do not. A low nibble of 0, 1 or 2 gives
     * that format and 3 gives 4, e.g. 0x03 increases the KSN then falls into 0x23 and returns 4.
     */
    int processDPKPTPinBlockFormat(byte pinBlockFormat, int groupIndex)
            throws SPPedException {
        switch (pinBlockFormat) {
            case 0x00:
                PedUtil.dukptIncreaseKSN(groupIndex);
                return 0;
            case 0x20:
                return 0;
            case 0x02:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case 0x22:
                return 2;
            case 0x01:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case 0x21:
                return 1;
            case 0x03:
                PedUtil.dukptIncreaseKSN(groupIndex);
            case 0x23:
                return 4;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    /**
     * Only 0x24 is accepted, mapping to format 7; every other byte throws ERROR_PARAM.
     */
    static int processDPKPTPinBlockFormat(byte pinBlockFormat) throws SPPedException {
        switch (pinBlockFormat) {
            case 0x24:
                return 7;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    /**
     * 0x00 and 0x01 keep their value, 0x03 maps to 4 and 0x14 to 7; any other byte, 0x02 included,
     * throws ERROR_PARAM.
     */
    int processPinBlockFormat(byte pinBlockFormat) throws SPPedException {
        switch (pinBlockFormat) {
            case 0x00:
                return 0;
            case 0x01:
                return 1;
            case 0x03:
                return 4;
            case 0x14:
                return 7;
            default:
                throw new SPPedException(AidlErrorCode.ERROR_PARAM);
        }
    }

    /**
     * Treats null as length 0 so the log lines never dereference a missing array.
     */
    private static int lengthOf(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /**
     * Works on a copy, so removing pan for the log leaves the bundle sent to the pad intact.
     */
    private static String describeBundle(Bundle bundle) {
        Bundle copy = new Bundle(bundle);
        copy.remove("pan");
        return GUtil.printBundle(copy);
    }

    /**
     * Asks the pad service to stop the current entry; only a RemoteException is translated here,
     * into ERROR_REMOTE.
     */
    void cancelInputPin() throws SPPedException {
        try {
            SunmiPayKernel.getInstance().mPinPadOptV2.cancelInputPin();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new SPPedException(AidlErrorCode.ERROR_REMOTE);
        }
    }

}
