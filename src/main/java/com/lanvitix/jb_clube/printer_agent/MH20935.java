package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import datamaxoneil.printer.DocumentLP;

import java.io.IOException;

public class MH20935 extends PrinterDriver {

    private static final String TAG = "MH20935";

    private final Context context;
    private BluetoothConnectorGeneric mBthConnector;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Static, so each constructor call replaces the address used by every instance.
     */
    private static String connectionString = "connection_string";
    private Thread mConnectThread;
    private ProgressDialog btDialog = null;
    /**
     * Set by the dialog's Cancel button and read by the delayed retry and by onRetry to stop
     * further attempts.
     */
    private boolean cancelPrint = false;
    /**
     * Last exception from sendCommand; cleared at the start of each doPrintDocument, and non-null
     * afterwards shows an error message.
     */
    private Exception sendError = null;

    public MH20935(Context c, String device) {
        this.context = c;
        connectionString = device;
        mConnectThread = null;
    }

    /**
     * If disconnect throws, the connector stays set and isConnected keeps returning true.
     */
    protected void stop() {
        if (mBthConnector != null) {
            try {
                mBthConnector.disconnect();
                mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Builds but does not start the thread; the caller starts it. mConnectThread doubles as the
     * "connection in progress" marker checked by printDocument.
     */
    private Thread getConnectThread(final ConnectThreadInterface connectListener) {
        mConnectThread = new Thread() {
            @Override
            public void run() {
                String connType = null;
                if (connectionString.startsWith("bth://")) {
                    connType = "bluetooth";
                } else {
                    Log.e(TAG, "Unsupported connection string");
                    mConnectThread = null;
                    return;
                }
                int i = 0;
                while (true) {
                    mBthConnector = null;
                    if (connType.equals("bluetooth")) {
                        String btAddr = connectionString.substring(6);
                        connectBth(btAddr);
                    }
                    if (mBthConnector != null) {
                        break;
                    }

                    // Attempts are counted from 0; onRetry always receives -1 and null as the
                    // error, and a false return ends the thread with the marker cleared.
                    if (connectListener != null && !connectListener.onRetry(i, -1, null)) {
                        mConnectThread = null;
                        return;
                    }
                    try {
                        mBthConnector.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                    // wait a sec before retry
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Called on the connect thread itself, so onConnected must not touch UI directly.
                if (connectListener != null) connectListener.onConnected();

            }
        };
        return mConnectThread;
    }

    private void connectBth(String btAddr) {
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException, which is
            // caught below so the loop simply retries.
            BluetoothDevice dev = adapter.getRemoteDevice(btAddr);
            // If connect throws, mBthConnector is cleared so the loop retries.
            mBthConnector = new BluetoothConnectorGeneric(dev, false, adapter, null);
            mBthConnector.connect();
        } catch (IOException | IllegalArgumentException e) {
            mBthConnector = null;
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 with no adapter, 1 when enabled, and 0 after asking the adapter to turn on, which
     * completes asynchronously.
     */
    private int checkBt() {
        if (adapter == null) return -1;
        if (adapter.isEnabled()) return 1;
        adapter.enable();
        return 0;
    }

    @Override
    public boolean isConnected() {
        return mBthConnector != null;
    }

    @Override
    public void close() {
        // Disconnect from the printer
        stop();
    }

    private void cut() {
        sendCommand(new byte[]{0x1D, 0x56, 0x31});
    }

    private void initPrinter() {
        sendCommand(new byte[]{0x1b, 0x40});
    }

    private void sendCommand(byte[] command) {
        String str = "";
        // Logs the bytes as uppercase hex separated by spaces before sending.
        for (final byte c : command) str += String.format("%X ", c);
        android.util.Log.d(TAG, "====> " + str);
        try {
            // Any failure, including a missing connector, is stored in sendError instead of
            // thrown, so the remaining commands still run.
            mBthConnector.sendData(command);
        } catch (Exception e) {
            sendError = e;
            e.printStackTrace();
        }
    }

    /**
     * With a width of 43, padMax is 21. A 10-character string starts the loop at 5 and gets 16
     * spaces, for a length of 26 with its middle near column 21. Strings of 41 or more characters
     * get no padding.
     */
    private String padForCenterAlignment(String s) {
        // Lines are 43 characters wide
        final int lineWidth = 43, padMax = lineWidth / 2;
        if (s.length() >= lineWidth) return s;
        for (int i = s.length() / 2; i < padMax; i++) {
            s = " " + s;
        }
        return s;
    }

    @Override
    public void printDocument(Context context, PrintDocument document) {
        cancelPrint = false;
        int btStatus = checkBt();
        // Bluetooth is turning on: the dialog is shown once and the whole call reruns after five
        // seconds unless canceled.
        if (btStatus == 0) {
            if (btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }
            final Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(() -> {
                if (!cancelPrint) printDocument(context, document);
            }, 5000);
        } else if (btStatus == -1) {
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
        } else {
            if (btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }
            // The message is set on every call, so a dialog left over from the enabling phase
            // switches to the printing text.
            btDialog.setMessage(context.getString(R.string.imprimindo_));
            // Starts a connection only when none exists and none is in progress; an open
            // connection is reused, and a call made while one is in progress prints nothing.
            if (mBthConnector == null && mConnectThread == null) {
                getConnectThread(new ConnectThreadInterface() {
                    @Override
                    public boolean onRetry(int nTries, int lastError, String lastErrorDetail) {
                        Log.d(TAG, "Retry - Error:" + lastError + ", " + lastErrorDetail + " - " + nTries + context.getString(R.string._tentativas));
                        if (cancelPrint) return false;
                        final String msg = context.getString(R.string.imprimindo_);
                        ((Activity) context).runOnUiThread(() -> { if (btDialog != null) btDialog.setMessage(msg); });
                        return !cancelPrint;
                    }

                    @Override
                    public void onConnected() {
                        try {
                            doPrintDocument(document);
                            // Dismiss the dialog when printing is complete
                            ((Activity) context).runOnUiThread(() -> {
                                if (btDialog != null) btDialog.dismiss();
                                btDialog = null;
                                if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                            });
                            // Stop the connection thread after printing
                            mConnectThread.interrupt();
                            mConnectThread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (mBthConnector != null && mConnectThread == null) {
                // Reuses a connector still open within the five seconds before doPrintDocument's
                // delayed disconnect, printing without reconnecting.
                new Thread(() -> {
                    doPrintDocument(document);
                    ((Activity) context).runOnUiThread(() -> {
                        if (btDialog != null) btDialog.dismiss();
                        btDialog = null;
                        if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                    });
                }).start();
            }
        }
    }

    private void doPrintDocument(PrintDocument document) {
        sendError = null;
        initPrinter();
        // The whole text is collected in one DocumentLP and sent as a single byte block, framed by
        // two blank lines on each side.
        DocumentLP label = new DocumentLP("&");
        label.clear();
        label.writeText("\n\n");
        for (PrintDocumentLine line : document.Lines) {
            if (line.Content instanceof String) {
                if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) {
                    // The padded string is stored back into the line before being written.
                    line.Content = padForCenterAlignment((String) line.Content);
                }
                label.writeText((String) line.Content);
            }
        }
        label.writeText("\n\n");
        sendCommand(label.getDocumentData());
        sendCommand(new byte[]{0x1b, 0x1e});
        // Cut and disconnect are posted to the main looper after five seconds; until then the
        // connector stays open and printDocument reuses it.
        final Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(() -> {
            cut();
            stop(); // Disconnect from the printer
        }, 5000);
    }

    /**
     * onRetry is called after each failed attempt with the attempt count and returns whether to
     * keep trying; onConnected is called once a connector is open.
     */
    public interface ConnectThreadInterface {
        boolean onRetry(int nTries, int lastError, String lastErrorDetail);

        void onConnected();
    }
}
