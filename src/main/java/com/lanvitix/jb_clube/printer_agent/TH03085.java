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

import java.io.IOException;

public class TH03085 extends PrinterDriver {

    private static final String TAG = "TH03085";
    /**
     * Null on devices without Bluetooth; checkBt reports that as -1 before anything else uses the
     * adapter.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Static, so constructing another instance replaces the address for every instance.
     */
    private static String connectionString = "connection_string";
    private final Context context;

    private ProgressDialog btDialog = null;
    private Thread mConnectThread;
    /**
     * Written by the dialog's cancel button, and read by the posted retry and by onRetry on the
     * connect thread.
     */
    private boolean cancelPrint = false;
    /**
     * Holds the last exception from sendCommand; doPrintDocument clears it first, and onConnected
     * shows an error if it is set after printing.
     */
    private Exception sendError = null;

    private BluetoothConnectorGeneric mBthConnector;

    public TH03085(Context context, String pConnectionString) {
        this.context = context;
        TH03085.connectionString = pConnectionString;
        mConnectThread = null;
    }

    /**
     * If disconnect throws, the exception is logged and the field keeps its value.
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

    /**
     * Creates the thread without starting it, and stores it in mConnectThread so printDocument
     * does not start a second one while it exists. The field is cleared when the address is
     * unsupported, when onRetry returns false, or by onConnected after printing.
     */
    private Thread getConnectThread(ConnectThreadInterface pListener) {
        mConnectThread = new Thread() {
            /*
             * Conectar a impressora Bluetooth
             */
            @Override
            public void run() {
                int errorCode = -1;
                int errorCount = 0;
                String bth = null;
                if (connectionString.startsWith("bth://")) {
                    bth = connectionString.substring(6);
                } else {
                    Log.e(TAG, "Unsupported connection string");
                    mConnectThread = null;
                    return;
                }
                // Tentar conectar até obter sucesso ou o listener desistir
                while (true) {
                    // onRetry receives a failure count starting at 0, an error code that stays -1
                    // and a null description; with no listener the loop never gives up.
                    mBthConnector = null;
                    connectBth(bth);
                    if (mBthConnector != null) { // Sucesso =D

                        if (pListener != null)
                            pListener.onConnected();
                        return;
                    }
                    // Erro durante a conexão, chamar interface, se houver,
                    // para saber o que fazer
                    if (pListener != null && !pListener.onRetry(errorCount, errorCode, null)) {
                        mConnectThread = null;
                        return;
                    }
                    try {
                        // On failure, connectBth already disconnects the half-open connector and
                        // clears mBthConnector, so there is normally nothing left to disconnect.
                        if (mBthConnector != null) mBthConnector.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The thread pauses one second between attempts; an interrupt during the sleep
                    // is only logged and the loop continues.
                    errorCount++;
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Tentar conectar novamente
                }
            }
        };
        return mConnectThread;
    }

    /**
     * Leaves mBthConnector set only when connect() returned normally; on failure the half-open
     * connector is disconnected and the field cleared, which is how the connect loop detects
     * failure.
     */
    private void connectBth(String remoteBtm) {

        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. That
            // exception is treated like a failed connection attempt.
            BluetoothDevice mDevice = adapter.getRemoteDevice(remoteBtm);
            mBthConnector = new BluetoothConnectorGeneric(mDevice, false, adapter, null);
            mBthConnector.connect();
        } catch (IOException | IllegalArgumentException e1) {
            e1.printStackTrace();
            stop();
            mBthConnector = null;
        }

    }

    /*************************************************************************
     * 1, 0, -1
     *************************************************************************/
    private int checkBt() {
        if (adapter == null) {
            return -1;
        }

        if (adapter.isEnabled()) {
            return 1;
        } else {
            // enable() only requests the switch and returns at once, so 0 means the caller must
            // check again later, as printDocument does after five seconds.
            adapter.enable();
            return 0;
        }
    }

    private void initPrinter() {
        byte INIT[] = {(byte) 0x1B, (byte) 0x40};// 1B 40 init printer
        sendCommand(INIT);
    }

    /**
     * Sends the text in chunks of at most 37 characters, each followed by a 0x0A byte: space
     * reaches 36 after 36 characters, so the 37th character triggers the send. An 80-character
     * line goes out as 37, 37 and 6 characters. An empty string sends nothing. The bytes come from
     * getBytes with the platform default charset.
     */
    private void sendLine(String pText, PrintDocumentLine.TEXT_ALIGN pAlign, int pFontSize, int pLineHeght) {
        int space = 0;
        String txt = "";

        for (int i = 0; i < pText.length(); i++) {
            txt += pText.charAt(i);
            if (space > 35) {
                sendCommand(txt.getBytes());
                sendCommand(new byte[]{0x0A});
                txt = "";
                space = 0;
            } else {
                space += 1;
            }
        }

        if (txt.length() > 0) {
            sendCommand(txt.getBytes());
            sendCommand(new byte[]{0x0A});
        }
    }

    /**
     * Passes 0 for font size and line height.
     */
    private void sendLine(String pText, PrintDocumentLine.TEXT_ALIGN pAlign) {
        sendLine(pText, pAlign, 0, 0);
    }

    private void sendCommand(byte[] command) {
        StringBuilder rawData = new StringBuilder();
        for (byte b : command) {
            // Logs every command as hex bytes, so the init command appears as 1B 40.
            rawData.append(String.format("%X ", b));
        }
        Log.d(TAG, "====> " + rawData);

        try {
            // If the connector is null, nothing is sent; the exception is kept so the job shows an error.
            mBthConnector.sendData(command);
        } catch (Exception e) {
            // A failed write does not stop later commands; each later failure overwrites
            // sendError, so only the last one is kept.
            sendError = e;
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        // doPrintDocument disconnects at its end, so this is true only while a job's connection is
        // open.
        return mBthConnector != null;
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public void printDocument(final Context context, final PrintDocument document) {
        // Each call resets the cancel flag. A retry posted while waiting for Bluetooth is
        // skipped if cancel was pressed before it runs.
        cancelPrint = false;

        int bt = checkBt();
        // if BT is off:
        if (bt == 0) {
            // The dialog is created once and reused by the re-posted calls, which repeat every
            // 5000 ms until the adapter is on or cancel is pressed.
            if (btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (DialogInterface.OnClickListener) (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }

            // The handler uses the main looper, so the retry and the dialog work it does run on
            // the UI thread.
            final Handler h = new Handler(context.getMainLooper());
            h.postDelayed(() -> {
                if (!cancelPrint) printDocument(context, document);
            }, 5000);
            return;
        }
        // no bluetooth, unable to continue:
        else if (bt == -1) {
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }

        // Bluetooth is on
        if (btDialog == null) {
            // A dialog left over from the Bluetooth-off wait is reused, and only its message
            // changes.
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (DialogInterface.OnClickListener) (dialog, which) -> {
                cancelPrint = true;
                btDialog = null;
            });
            btDialog.show();
        }
        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // A new connect starts only when neither a connector nor a connect thread exists; a call
        // made while a thread is running only updates the dialog.
        if (mBthConnector == null && mConnectThread == null) {
            getConnectThread(new ConnectThreadInterface() {
                @Override
                public boolean onRetry(int pErrorCount, int pErrorCode,
                                       String errorDescription) {
                    // Runs on the connect thread, and context must be an Activity, because the
                    // dialog update is posted with runOnUiThread after a cast.
                    Log.d(TAG, "Retry - Error:" + pErrorCode + ", " + errorDescription + " - " + pErrorCount + context.getString(R.string._tentativas));
                    if (cancelPrint)
                        return false;
                    final String msg = context.getString(R.string.imprimindo_);
                    ((Activity) context).runOnUiThread(() -> { if (btDialog != null) btDialog.setMessage(msg); });
                    return !cancelPrint;
                }

                @Override
                public void onConnected() {
                    // Prints synchronously on the connect thread, then moves to the UI thread to
                    // dismiss the dialog and report sendError.
                    try {
                        doPrintDocument(document);
                        ((Activity) context).runOnUiThread(() -> {
                            if (btDialog != null) {
                                btDialog.dismiss();
                            }
                            btDialog = null;
                            if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                        });
                        // mConnectThread is the running thread here, so interrupt only sets its
                        // flag before run() returns; clearing the field lets the next
                        // printDocument start a fresh connection.
                        mConnectThread.interrupt();
                        mConnectThread = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    @Override
    public String getTag() {
        return "TH03085";
    }

    /*
     * Monta o texto para impressao.
     */
    private void doPrintDocument(final PrintDocument pDoc) {

        // Cleared first so that the error check after printing reflects only this document.
        sendError = null;
        initPrinter();

        for (PrintDocumentLine lin : pDoc.Lines) {

            // Only String content is printed; QR codes, bitmaps and any other content are skipped.
            if (lin.Content instanceof String) {
                sendLine((String) lin.Content, lin.Alignment);
            }
        }
        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);

        // Acionar guilhotina
        byte[] CMD_CUT = {(byte) 0x1B, 0x1E};
        sendCommand(CMD_CUT);

        // Disconnects after every document, so isConnected turns false and the next job
        // reconnects.
        stop();
    }

    /**
     * onRetry returns true to try again after a one-second pause, or false to end the connect
     * thread; onConnected runs on that thread once a connection is open.
     */
    public interface ConnectThreadInterface {

        void onConnected();

        boolean onRetry(int pErrorCount, int pErrorCode, String errorDescription);
    }

}
