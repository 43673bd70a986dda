/*
 * Prints a PrintDocument over Bluetooth by sending raw bytes to a remote device. printDocument
 * first checks the adapter. If Bluetooth is off it turns it on and calls itself again every 5
 * seconds. When Bluetooth is ready it shows a progress dialog and either starts a connect thread
 * that keeps retrying until it connects, or prints at once on a new thread if a connector already
 * exists. doPrintDocument sends each text line as an alignment command plus its bytes, then
 * schedules a disconnect. The connector, the connect thread, the dialog, the cancel flag and the
 * last send error are fields shared by the UI thread, the connect thread and the print thread.
 */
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

public class GPOS700 extends PrinterDriver {
    private static final String TAG = "GPOS700";
    private BluetoothConnectorGeneric mBthConnector;
    /**
     * Static, so every instance shares one value and each constructor call overwrites it; the
     * address used by any instance is the one given to the most recently built driver.
     */
    private static String connectionString = "connection_string";
    private final BluetoothAdapter adapter;
    private Thread mConnectThread;
    /**
     * Returns -1 when the device has no adapter, 0 when the adapter was off and enabling was only
     * requested (it is not on yet), and 1 when it is enabled; printDocument branches on these
     * three values.
     */
    private int checkBt() {
        if (adapter == null) {
            return -1;
        }

        if (!adapter.isEnabled()) {
            adapter.enable();
            return 0;
        }

        return 1;
    }

    public GPOS700(Context context, String connString) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.Columns = 32;
        this.context = context;
        connectionString = connString;
        mConnectThread = null;
    }
    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;
    private Exception sendError = null;
    @Override
    public boolean isConnected() {
        // True only while a connector object exists: connectBth nulls it on a failed attempt and
        // stop nulls it after a successful disconnect.
        return mBthConnector != null;
    }
    @Override
    public void close() {
        stop();
    }

    @Override
    public void printDocument(Context context, PrintDocument document) {
        // Reset on each call; the dialog's cancel button sets it, which stops both the 5-second
        // re-check below and the connect retries.
        cancelPrint = false;
        int btCheck = checkBt();
        if (btCheck == 0) {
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

            // The adapter was only asked to enable, so the whole call is repeated 5000 ms later on
            // the main looper. The repeat finds btDialog already set and reuses it, and it
            // continues until checkBt returns 1 or the user cancels.
            new Handler(context.getMainLooper()).postDelayed(() -> {
                if (!cancelPrint) printDocument(context, document);
            }, 5000);
            return;
        }

        if (btCheck == -1) {
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }

        // Created here only when the enable-wait path has not already shown a dialog.
        if (btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                cancelPrint = true;
                btDialog = null;
            });
            btDialog.show();
        }

        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // There are three cases. With no connector and no connect thread, it connects and then
        // prints. With a connector and no thread, it prints on a fresh thread. While a connect
        // thread is still running, the call only updates the dialog message.
        if (mBthConnector == null && mConnectThread == null) {
            getConnectThread(new ConnectThreadInterface() {

                @Override
                public boolean onRetry(int tries, int chk_result, String chk_msg) {
                    // Called on the connect thread after each failed attempt; returning false ends
                    // the retry loop.
                    Log.d(TAG, "Retry - Error:" + chk_result + ", " + chk_msg + " - " + (tries) + context.getString(R.string._tentativas));
                    if (cancelPrint)
                        return false;

                    // The runOnUiThread casts below need context to be an Activity; any other
                    // Context throws ClassCastException on this thread.
                    var msg = context.getString(R.string.imprimindo_);
                    ((Activity) context).runOnUiThread(() -> {
                        if (btDialog != null) btDialog.setMessage(msg);
                    });
                    return !cancelPrint;
                }

                @Override
                public void onConnected() {
                    try {
                        // Runs on the connect thread, so the sends are not on the main thread.
                        doPrintDocument(document);

                        ((Activity) context).runOnUiThread(() -> {
                            if (btDialog != null) {
                                btDialog.dismiss();
                            }
                            btDialog = null;
                            if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                        });

                        // onConnected runs on mConnectThread itself, so interrupt only flags the
                        // current thread. Clearing the field is what lets a later call take the
                        // direct-print branch.
                        mConnectThread.interrupt();
                        mConnectThread = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } else if (mBthConnector != null && mConnectThread == null) {
            // Reuses the existing connector. This branch is reachable only within the 5 seconds
            // before doPrintDocument's delayed stop clears mBthConnector.
            new Thread(() -> {
                doPrintDocument(document);
                ((Activity) context).runOnUiThread(() -> {
                    if (btDialog != null) {
                        btDialog.dismiss();
                    }
                    btDialog = null;
                    if (sendError != null) Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
                });
            }).start();
        }
    }

    Context context;
    /**
     * Only builds the thread and stores it in mConnectThread; the caller must call start().
     */
    private Thread getConnectThread(final ConnectThreadInterface callback) {
        mConnectThread = new Thread() {
            @Override
            public void run() {
                int tries = 0;

                if (connectionString.startsWith("")) {
                    // Drops the first six characters and uses the rest as the device address; a
                    // string shorter than six characters throws StringIndexOutOfBoundsException on
                    // this thread.
                    String address = connectionString.substring(6);

                    do {
                        // Cleared before each attempt so the null check below reflects only this
                        // attempt.
                        mBthConnector = null;
                        connectBth(address);

                        if (mBthConnector != null) {
                            if (callback != null)
                                callback.onConnected();

                            // mConnectThread is not cleared on this path; onConnected clears it.
                            return;
                        } else {
                            // Every failed attempt reports error -1 and a null message.
                            int error = -1;
                            String errorMsg = null;

                            if (callback != null) {
                                if (!callback.onRetry(tries, error, errorMsg)) {
                                    // Cleared so the next printDocument call can start a new
                                    // connect thread.
                                    mConnectThread = null;
                                    return;
                                }
                            }

                            try {
                                mBthConnector.disconnect();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            tries++;

                            try {
                                // Waits one second between attempts; the number of tries is
                                // unbounded until onRetry returns false.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (true);
                }

                throw new IllegalArgumentException("Unsupported connection string");
            }
        };

        return mConnectThread;
    }
    /**
     * Signals failure only by leaving mBthConnector null after an IOException or
     * IllegalArgumentException, such as an address getRemoteDevice rejects. Other exceptions
     * escape to the connect thread.
     */
    private void connectBth(String address) {
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            mBthConnector = new BluetoothConnectorGeneric(device, false, adapter, null);
            mBthConnector.connect();
        } catch (IOException | IllegalArgumentException e) {
            mBthConnector = null;
            e.printStackTrace();
        }
    }
    /**
     * Both callbacks are invoked on the connect thread, not the UI thread.
     */
    public interface ConnectThreadInterface {
        public boolean onRetry(int tries, int error, String errorMsg);
        public void onConnected();
    }
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The field is nulled only if disconnect succeeds; when it throws, the connector stays set, so
     * isConnected keeps returning true.
     */
    private void stop() {
        if (this.mBthConnector != null) {
            try {
                this.mBthConnector.disconnect();
                this.mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the error from any earlier job; any failing sendCommand during this job leaves it set
     * for the dialog-dismiss check.
     */
    private void doPrintDocument(PrintDocument doc) {
        sendError = null;
        for (PrintDocumentLine line : doc.Lines) {
            // Only String content is printed; lines holding other types are skipped.
            if (line.Content instanceof String) {
                String text = Globals.replaceAccents((String) line.Content);
                sendLine(text, line.Alignment);
            }
        }

        // Two line feeds after the body.
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);

        // Cut and disconnect happen 5000 ms later on the main thread, after this method has
        // already returned to the print or connect thread.
        new Handler(context.getMainLooper()).postDelayed(() -> {
            cut();
            stop();
        }, 5000);
    }

    /**
     * Builds the ESC/POS justification command ESC a n, where 0x30 is left, 0x31 is center and
     * 0x32 is right. Any value not matched in the switch keeps 0x30.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        byte m = 0x30;//LEFT
        switch (alignment) {
            case RIGHT -> m = 0x32;
            case CENTER -> m = 0x31;
        }

        sendCommand(new byte[]{0x1B, 0x61, m});
    }

    private void setTextSize(int width, int heigth) {
        byte[] data = new byte[] {};
        sendCommand(data);
    }

    private void cut() {
        byte[] data = new byte[] {};
        sendCommand(data);
    }

    /**
     * Alignment is sent before the text bytes so it applies to this line. getBytes uses the
     * platform default charset.
     */
    private void sendLine(String str, PrintDocumentLine.TEXT_ALIGN align, int width, int heigth) {
        setAlignment(align);
        setTextSize(width, heigth);
        byte[] data = str.getBytes();
        sendCommand(data);
        sendCommand(new byte[] {});
    }

    private void sendLine(String str, PrintDocumentLine.TEXT_ALIGN align) {
        sendLine(str, align, 0, 0);
    }

    /**
     * Any exception, including one from a null connector, is stored in sendError instead of
     * thrown, so the remaining lines are still attempted.
     */
    private void sendCommand(byte[] data) {
        String printData = "";
        for (byte b : data) {
            printData += String.format("", b);
        }
        Log.d(TAG, "====> " + printData);
        try {
            mBthConnector.sendData(data);
        } catch (Exception ex) {
            sendError = ex;
            ex.printStackTrace();
        }
    }
}
