/*
 * Drives a Bluetooth receipt printer by writing raw command bytes to a Bluetooth connector.
 * printDocument first makes sure the adapter is on and shows a progress dialog with a cancel
 * button. It then either reuses an open connector or starts a background thread that retries the
 * connection once a second until it succeeds or the listener refuses. Once connected,
 * doPrintDocument sends each line as alignment bytes plus text, or as a bitmap converted to raster
 * command bytes, and schedules the cut and disconnect five seconds later on the main thread. The
 * connector, connect thread, dialog, cancel flag and last send error are fields shared between the
 * UI thread and these worker threads.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;

import zj.com.customize.sdk.Other;

public class MHT5800 extends PrinterDriver {
    private static final String TAG = "";

    /**
     * Callbacks for the connect thread. onRetry is called after each failed attempt with the
     * zero-based attempt number and decides whether to keep trying. onConnected runs on the
     * connect thread once a connector is open.
     */
    public interface ConnectThreadInterface {
        boolean onRetry(int nTry, int errorCode, String errorMessage);
        void onConnected();
    }

    private final BluetoothAdapter adapter;
    /**
     * Static, so the last constructor call sets the string for every instance. The connect thread
     * takes the Bluetooth address from its seventh character onward.
     */
    private static String connectionString = "connection_string";
    private final Context context;
    private BluetoothConnectorGeneric mBthConnector;
    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;
    /**
     * Holds the last exception thrown by sendCommand. doPrintDocument resets it at the start, and
     * the UI-thread callbacks read it to decide whether to show the error message.
     */
    private Exception sendError = null;

    public MHT5800(Context aContext, String aConnString) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        context = aContext;
        MHT5800.connectionString = aConnString;
        Columns = 16;

        mConnectThread = null;
    }

    /**
     * Drops the connector even when disconnect throws, so isConnected reports false afterwards and
     * the next printDocument starts a new connect thread.
     */
    protected void stop() {
        if (mBthConnector != null) {
            try {
                mBthConnector.disconnect();
            } catch (IOException e) {
                Log.e(TAG, "Error stopping connector", e);
            }
            mBthConnector = null;
        }
    }

    /**
     * Builds an unstarted thread, stores it in mConnectThread and returns it; the caller must
     * start it. The loop has no attempt limit of its own, so with a null listener it retries every
     * second until a connection opens or the thread is interrupted.
     */
    private Thread getConnectThread(ConnectThreadInterface listener) {
        mConnectThread =  new Thread() {
            @Override
            public void run() {
                String address;

                if(connectionString.startsWith(""))
                    address = connectionString.substring(6);
                else
                    throw new IllegalArgumentException("Unsupported connection string");

                for(int n = 0; ; n++) {
                    // Cleared before each attempt so the null check below reflects only this
                    // attempt; connectBth sets it back to null on failure.
                    mBthConnector = null;
                    connectBth(address);

                    if (mBthConnector != null) {
                        // onConnected runs on this worker thread, so the whole print happens here
                        // before run returns.
                        if(listener != null)
                            listener.onConnected();
                        return;
                    }

                    // For example, after the third failed attempt n is 2. If the listener returns
                    // false, the loop ends and the thread clears mConnectThread below.
                    if ((listener != null) && !listener.onRetry(n, -1, null))
                        break;

                    if (mBthConnector != null) {
                        try {
                            mBthConnector.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, "Disconnect error", e);
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        Log.e(TAG, "Sleep interrupted", e);

                        // Sleep cleared the interrupt flag when it threw, so the flag is restored
                        // before the loop stops retrying.
                        currentThread().interrupt();
                        break;
                    }
                }
                // Clearing this lets a later printDocument start a new connect thread. On success
                // this line is not reached, and onConnected clears the field instead.
                mConnectThread = null;
            }
        };
        return mConnectThread;
    }

    private Thread mConnectThread = null;

    /**
     * On success it leaves an open connector in mBthConnector. An IOException, or an
     * IllegalArgumentException such as a malformed address rejected by getRemoteDevice, leaves the
     * field null, which is how the retry loop detects a failure.
     */
    private void connectBth(String address){
        try {
            // Get BluetoothDevice object
            BluetoothDevice device = adapter.getRemoteDevice(address);

            // Create BluetoothConnector object
            mBthConnector = new BluetoothConnectorGeneric(device, false, adapter, null);
            mBthConnector.connect();
        } catch(IOException | IllegalArgumentException e) {
            mBthConnector = null;
            Log.e(TAG, "BTH Connection error", e);
        }
    }

    /**
     * Returns -1 when the device has no Bluetooth adapter and 1 when the adapter is on. When the
     * adapter is off it returns 0 and also asks it to turn on, so a later poll can find it
     * enabled; a missing permission is only logged.
     */
    private int checkBt() {
        if (adapter == null) //No bluetooth on this device
            return -1;
        else if (adapter.isEnabled()) //Bluetooth on and ok
            return 1;
        else { //Bluetooth off
            try {
                adapter.enable();
            } catch (SecurityException e) {
                Log.e(TAG, "Bluetooth enable permission missing", e);
            }
            return 0;
        }
    }

    /**
     * LEFT, CENTER and RIGHT map to 0x30, 0x31 and 0x32, sent as the third byte after 0x1B 0x61.
     * Any value without a case keeps the LEFT byte.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN align) {
        int nAlignment = 0x30;
        switch (align) {
            case LEFT:
                nAlignment = 0x30;
                break;
            case CENTER:
                nAlignment = 0x31;
                break;
            case RIGHT:
                nAlignment = 0x32;
                break;
        }

        sendCommand(new byte[] { 0x1B, 0x61, (byte) nAlignment });
    }

    private void setTextSize(int width, int height)
    {
        sendCommand(new byte[] {});
    }

    private void cut() {
        sendCommand(new byte[] {});
    }

    /**
     * Sends alignment, then size, then the text encoded in the platform default charset, then a
     * final command array; no newline is added to the text itself.
     */
    private void sendLine(String zstrText, PrintDocumentLine.TEXT_ALIGN align, int width, int height) {
        setAlignment(align);
        setTextSize(width, height);
        sendCommand(zstrText.getBytes());
        sendCommand(new byte[] {});
    }

    /**
     * Normal-size overload that passes 1 for both width and height.
     */
    private void sendLine(String zstrText, PrintDocumentLine.TEXT_ALIGN align) {
        sendLine(zstrText, align, 1, 1);
    }

    /**
     * Logs the bytes and then writes them. A failure is stored in sendError instead of being
     * thrown, so printing goes on with the next command and the error is reported only after the
     * whole document. A null connector also ends up in sendError, because the catch takes any
     * Exception.
     */
    private void sendCommand(byte[] command) {
        StringBuilder str2 = new StringBuilder();
        for (byte aCommand : command) {
            str2.append(String.format("", aCommand));
        }
        Log.d(TAG, "====> " + str2);
        try {
            mBthConnector.sendData(command);
        } catch (Exception e) {
            sendError = e;
            Log.e(TAG, "Send data error", e);
        }
    }

    @Override
    public boolean isConnected() {
        return mBthConnector != null;
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void printDocument(final Context context, final PrintDocument pData) {
        // Reset on every call, including the delayed re-calls. A cancel tapped during the
        // Bluetooth wait is therefore caught only by the check inside the delayed runnable, before
        // this call runs again.
        cancelPrint = false;

        int lRet = checkBt();
        if(lRet == 0) {
            // Built only once across the repeated polls, so each poll updates the same dialog.
            if(btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                // Cancel sets the flag read by the polling runnable and by onRetry. It also drops
                // the dialog reference, so the next call builds a new dialog.
                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }

            // For example, if Bluetooth is off at the first call and on after 7 s, the poll at 5 s
            // still gets 0, and the poll at 10 s gets 1 and continues below.
            new Handler(context.getMainLooper()).postDelayed(() -> {
                if (!cancelPrint) printDocument(context, pData);
            }, 5000);
            return;
        } else if (lRet == -1) {
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }

        if(btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                cancelPrint = true;
                btDialog = null;
            });
            btDialog.show();
        }
        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // A null connector with no thread running means not yet connected. The connect thread
        // prints from onConnected once the connection opens.
        if((mBthConnector == null) && (mConnectThread == null))
        {
            getConnectThread(new ConnectThreadInterface() {
                public boolean onRetry(int nTry, int errorCode, String errorMessage) {
                    Log.d(TAG, "Retry - Error:" + errorCode + ", " + errorMessage + " - " + nTry + context.getString(R.string._tentativas));

                    // Returning false ends the retry loop, so cancel stops reconnecting after the
                    // current attempt.
                    if(cancelPrint)
                        return false;

                    final String buffStr = context.getString(R.string.imprimindo_);
                    ((Activity) context).runOnUiThread(() -> { if (btDialog != null) btDialog.setMessage(buffStr); });

                    return !cancelPrint;
                }

                public void onConnected() {
                    try {
                        doPrintDocument(pData);

                        ((Activity) context).runOnUiThread(() -> {
                            if (btDialog != null)
                                btDialog.dismiss();

                            btDialog = null;
                            if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                        });

                        // The interrupt only sets the current thread's flag; run returns right
                        // after onConnected anyway. Clearing the field lets the next printDocument
                        // be handled.
                        mConnectThread.interrupt();
                        mConnectThread = null;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if ((mBthConnector != null) && (mConnectThread == null)) {
            // Already connected, so this prints on a new thread to keep the Bluetooth writes off
            // the UI thread.
            new Thread(() -> {
                doPrintDocument(pData);
                ((Activity) context).runOnUiThread(() -> {
                    if (btDialog != null)
                        btDialog.dismiss();

                    btDialog = null;
                    if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                });
            }).start();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * String content goes out as text and Bitmap content as raster bytes; any other content type
     * is skipped. For text lines the alignment is sent here and again inside sendLine.
     */
    private void doPrintDocument(PrintDocument data) {
        sendError = null;
        for (PrintDocumentLine line : data.Lines) {
            setAlignment(line.Alignment);

            if(line.Content instanceof String) {
                final String msg = (String) line.Content;
                sendLine(msg, line.Alignment);
            }
            else if(line.Content instanceof Bitmap) {
                final Bitmap bmp = (Bitmap) line.Content;
                doPrintQR(bmp);
            }
        }

        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);

        sendCommand(new byte[]{});

        // Runs on the main thread five seconds after the last write is queued. stop then clears
        // mBthConnector, so the next printDocument reconnects.
        new Handler(context.getMainLooper()).postDelayed(() -> {
            cut();
            stop();
        }, 5000);
    }

    private void doPrintQR(Bitmap qrBitmap) {
        if(qrBitmap != null) {
            byte[] cmd = getImageBytes(qrBitmap);
            sendCommand(cmd);
        }
    }

    /**
     * Width is fixed at 304 and the aspect ratio is kept. A 200x200 bitmap gives 200*304/200 =
     * 304, and (304+7)/8*8 = 304. A 250x100 bitmap gives 121, rounded up to 128. A bitmap already
     * 304 wide is used as is, and a zero-width bitmap throws ArithmeticException.
     */
    private byte[] getImageBytes(Bitmap bitmap) {
        int nPaperWidth = 304;

        // Scale to paper width, keeping the height a multiple of 8
        int nHeight = (bitmap.getHeight() * nPaperWidth / bitmap.getWidth() + 7) / 8 * 8;
        Bitmap bitmap2 = bitmap.getWidth() != nPaperWidth
                ? Other.resizeImage(bitmap, nPaperWidth, nHeight) : bitmap;

        // The image is converted to grayscale, thresholded to black and white, and then turned
        // into command bytes line by line for the 304-pixel width.
        return Other.eachLinePixToCmd(Other.thresholdToBWPic(Other.toGrayscale(bitmap2)), nPaperWidth, 0);
    }
}
