/*
 * Prints documents on a Bluetooth printer through the imported printer API. printDocument shows a
 * cancelable progress dialog and, when no connector or connect thread exists, starts a thread that
 * retries every second. Each attempt opens a Bluetooth connector, wraps its streams in a Printer
 * (through a protocol channel when one is enabled) and reads the printer information. Once a
 * Printer exists, onConnected writes each line as a size command, an alignment command and then
 * text, a QR image or a bitmap. It then feeds three newlines, beeps, flushes and calls stop, which
 * closes both the Printer and the connector.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.datecs.android.bluetooth.BluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zj.com.customize.sdk.Other;

public class PagSeguro extends PrinterDriver {

    public interface ConnectThreadInterface {
        boolean onRetry(int nTry, int errorCode, String errorMessage);
        void onConnected();
    }

    public static boolean isPresent() {
        return "".equals(Build.MANUFACTURER) & ("".equals(Build.MODEL) || "".equals(Build.MODEL));
    }

    private final static String TAG = "";
    private static String connectionString = "connection_string";
    /**
     * Each value is sent as the third byte after 0x1D 0x21 for a line's size. NORMAL and SMALL
     * share the same value.
     */
    private static final int FONT_SIZE_NORMAL = 17;
    private static final int FONT_SIZE_SMALL = 17;
    private static final int FONT_SIZE_LARGE = 51;
    private static final int FONT_SIZE_XLARGE = 68;

    Context context;
    /**
     * Static, so all instances share one Printer; each constructor call sets it to null.
     */
    private static Printer mPrinter;
    private BluetoothConnector mBthConnector;

    /**
     * Package-private. It sets the static address string, clears the shared Printer and turns on
     * the library's debug logging.
     */
    PagSeguro(Context aContext, String aConnString) {
        context = aContext;
        connectionString = aConnString;

        mPrinter = null;
        mConnectThread = null;

        Printer.setDebug(true);

        Columns = 16;
        PixelsWidth = 100;
        BitmapSupport = true;
    }

    /**
     * Closes the Printer before the connector it writes through, and nulls each field so
     * isConnected becomes false. If the connector's close throws, the field keeps its reference.
     */
    protected void stop()
    {
        if (mPrinter != null) {
            mPrinter.close();
            mPrinter = null;
        }

        if (mBthConnector != null) {
            try {
                mBthConnector.close();
                mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Online means a connect attempt got past building the Printer and read its information;
     * getPrinterInfo returns null when that read fails.
     */
    public boolean isOnline() {
        return mPrinterInfo != null;
    }

    /**
     * Takes DPP250's listener interface, not the one nested in this class. It builds and stores an
     * unstarted thread that the caller must start, and it judges success by mPrinter rather than
     * by the connector.
     */
    private Thread getConnectThread(DPP250.ConnectThreadInterface listener) {
        //Allow print messages from debugger
        Printer.setDebug(true);

        mConnectThread =  new Thread() {

            @Override
            public void run() {
                String address;

                if(connectionString.startsWith(""))
                    address = connectionString.substring(6);
                else
                    throw new IllegalArgumentException("Unsupported connection string");

                // No attempt limit here. An interrupt during the sleep is only logged, so the loop
                // ends only on success or when onRetry returns false.
                for(int n = 0; ; n++) {
                    mBthConnector = null;
                    connectBth(address);

                    // onConnected runs on this thread, so printing happens here. The thread then
                    // returns without clearing mConnectThread, which onConnected does instead.
                    if (mPrinter != null) {
                        if(listener != null)
                            listener.onConnected();
                        return;
                    }

                    // On cancel, stop closes whatever the failed attempt left open. Clearing
                    // mConnectThread then lets a later printDocument start over.
                    if ((listener != null) && !listener.onRetry(n, -1, null)) {
                        stop();
                        mConnectThread = null;
                        break;
                    }

                    try {
                        mBthConnector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        mPrinter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return mConnectThread;
    }

    private Thread mConnectThread = null;

    private PrinterInformation mPrinterInfo;

    /**
     * Closes the library's connector before connecting, so each attempt starts from a closed link.
     * An IOException returns early, leaving mPrinter unchanged and skipping the information read.
     */
    private void connectBth(String address){

        try {
            // Create BluetoothConnector object
            mBthConnector = BluetoothConnector.getConnector(context);
            mBthConnector.close();

            // Connect to Bluetooth printer
            mBthConnector.connect(address);

            // Create Printer object
            if (mBthConnector != null) {
                mPrinter = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
            }

        } catch(IOException e) {
            e.printStackTrace();
            return;
        }

        // Get printer information
        mPrinterInfo = getPrinterInfo();
    }

    /**
     * If the printer reports protocol mode as enabled, the Printer uses channel 1's streams;
     * otherwise it writes straight to the connector's streams.
     */
    private Printer getPrinter(InputStream in, OutputStream out) throws IOException {
        ProtocolAdapter p = new ProtocolAdapter(in, out);
        if (p.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = p.getChannel(1);
            in =  channel.getInputStream();
            out = channel.getOutputStream();
        }
        return new Printer(in, out);
    }

    /**
     * Returns null instead of throwing on an IOException, and isOnline reads that null as offline.
     */
    private PrinterInformation getPrinterInfo() {
        try {
            return mPrinter.getInformation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int checkBt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return -1;
        else if (adapter.isEnabled())
            return 1;
        else
            return 0;
    }

    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isConnected() {
        return (mPrinter != null);
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void printDocument(final Context context, final PrintDocument pData) {
        cancelPrint = false;

        // Built once and reused by later calls while the reference is set; cancel drops the
        // reference.
        if(btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelPrint = true;
                    btDialog = null;
                }
            });
            btDialog.show();
        }
        btDialog.setMessage(context.getString(R.string.imprimindo_));
        if((mBthConnector == null) && (mConnectThread == null))
        {
            getConnectThread(new DPP250.ConnectThreadInterface() {
                                 @Override
                                 public boolean onRetry(int nTry, int errorCode, String errorMessage) {
                                     Log.d(TAG, "Retry - Error:" + errorCode + ", " + errorMessage + " - " + nTry + " tentativas");

                                     // A cancel tapped on the UI thread makes this return false.
                                     // That stops the loop, which then closes what the attempt
                                     // opened.
                                     if(cancelPrint)
                                         return false;

                                     final String buffStr = context.getString(R.string.imprimindo_);
                                     ((Activity) context).runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             if (btDialog != null) btDialog.setMessage(buffStr);
                                         }
                                     });
                                     return !cancelPrint;
                                 }

                                 @Override
                                 public void onConnected() {
                                     try {
                                         // Runs on the connect thread. An IOException from any
                                         // text or image write lands in the catch below, which
                                         // closes the connection, clears the thread field and
                                         // reports the error on the UI thread.
                                         doPrintDocument(pData);

                                         ((Activity) context).runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 // Dismiss failures are swallowed so the reference is
                                                 // still cleared.
                                                 try {
                                                     if (btDialog != null)
                                                         btDialog.dismiss();
                                                 }
                                                 catch(Exception e)
                                                 {

                                                 }
                                                 btDialog = null;
                                             }
                                         });

                                         // The interrupt only flags the current thread.
                                         // doPrintDocument's stop has already nulled the
                                         // connector, so clearing this field lets the next
                                         // printDocument connect again.
                                         mConnectThread.interrupt();
                                         mConnectThread = null;
                                     } catch(IOException e) {
                                         e.printStackTrace();
                                         stop();
                                         mConnectThread = null;
                                         ((Activity) context).runOnUiThread(() -> {
                                             if (btDialog != null)
                                                 btDialog.dismiss();
                                             btDialog = null;
                                             Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                                         });
                                     }
                                 }
                             }
            ).start();
        }
    }

    /**
     * Any size without a case falls back to the NORMAL value.
     */
    private static int getTextSizeInt(PrintDocumentLine.TEXT_SIZE textSize) {
        switch(textSize) {
            case NORMAL:
                return FONT_SIZE_NORMAL;
            case SMALL:
                return FONT_SIZE_SMALL;
            case LARGE:
                return FONT_SIZE_LARGE;
            case XLARGE:
                return FONT_SIZE_XLARGE;
            default:
                return FONT_SIZE_NORMAL;
        }
    }

    /**
     * Strings get a newline appended and pass through Globals.replaceAccents. QRCodeData is
     * rendered to a 200x200 bitmap, Bitmap content is printed as is, and other content is skipped.
     * Write failures propagate to onConnected as IOException, while beep, flush and stop failures
     * are only logged.
     */
    private void doPrintDocument(PrintDocument data) throws IOException {
        for (PrintDocumentLine line : data.Lines) {
            // For example, a LARGE line sends 0x1D, 0x21, 51.
            mPrinter.printText(new byte[] { 0x1D, 0x21, (byte)getTextSizeInt(line.Size) });

            switch(line.Alignment) {
                case LEFT:
                    mPrinter.printText(new byte[] {});
                    break;
                case CENTER:
                    mPrinter.printText(new byte[] {});
                    break;
                case RIGHT:
                    mPrinter.printText(new byte[] {});
                    break;
            }

            if(line.Content instanceof String) {
                String fStr = Globals.replaceAccents((String) line.Content + "\n");
                mPrinter.printText(fStr);
            }
            else if(line.Content instanceof QRCodeData) {
                QRCodeData qrCode = (QRCodeData) line.Content;
                Bitmap image = qrCode.encodeAsBitmap(200, 200);

                doPrintQR(image);
            } else if(line.Content instanceof Bitmap) {
                Bitmap image = (Bitmap) line.Content;

                doPrintQR(image);
            }
        }
        mPrinter.printText("\n");
        mPrinter.printText("\n");
        mPrinter.printText("\n");

        // stop runs after the flush, so each document that prints ends with the connection closed
        // and the next print reconnects.
        try {
            mPrinter.beep();
            mPrinter.flush();

            stop();
        } catch(Exception e)
        {
            Log.d(TAG, "doPrint - " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void print_qr_str(String str) throws IOException {
        byte[] codecontent = str.getBytes();
        int codeLength = codecontent.length + 3;

        byte[] cmd = {};

        cmd[4] = (byte) ((codeLength & 0xFF00) >> 8);
        cmd[3] = (byte) (codeLength & 0x00FF);

        Log.e(TAG, "qr_len:" + Integer.toHexString(codeLength) + "" + Integer.toHexString(cmd[4]) + "" + Integer.toHexString(cmd[3]));

        mPrinter.write(cmd);
        mPrinter.write(codecontent);
    }

    /**
     * A null image is skipped.
     */
    private void doPrintQR(Bitmap image) throws IOException {
        if(image != null) {
            byte[] cmd = getImageBytes(image, 300, 0);

            mPrinter.write(cmd);
        }
    }

    private byte[] getImageBytes(Bitmap bitmap, int nWidth, int nMode) {
        int nPaperWidth = 352;

        // Scale to paper width, keeping the height a multiple of 8
        int nHeight = (bitmap.getHeight() * nPaperWidth / bitmap.getWidth() + 7) / 8 * 8;
        // The width is always 352 whatever nWidth is. A 200x200 QR image scales to a height of
        // 200*352/200 = 352, already a multiple of 8. A 300x100 image gives 117, rounded up to
        // 120.
        Bitmap bitmap2 = bitmap.getWidth() != nPaperWidth
                ? Other.resizeImage(bitmap, nPaperWidth, nHeight) : bitmap;

        // The thresholded black-and-white image becomes raster command bytes for a 352-pixel line.
        return Other.eachLinePixToCmd(Other.thresholdToBWPic(Other.toGrayscale(bitmap2)), nPaperWidth, 0);
    }
}
