package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Driver genérico para impressoras Bluetooth SPP (ESC/POS genéricas).
 * Imagens são enviadas em fatias.
 */
public class GenericDriver extends PrinterDriver {

    private static final String TAG = "GenericDriver";
    /**
     * Well-known UUID of the Bluetooth Serial Port Profile, which the printer's RFCOMM service
     * must advertise.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Set by sendCommand on a failed write, cleared at the start of each print, and rethrown after
     * the line loop.
     */
    private IOException sendError;
    private String connectionString;
    private ProgressDialog waitDialog;
    /**
     * Target width that bitmaps are scaled to before slicing; 384 unless the two-argument
     * constructor overrides it.
     */
    private int pixelsWidth = 384;

    // Tag customizável
    private String customTag = "Generic";

    /**
     * Sets only the address and the column count; the width keeps its 384 default.
     */
    public GenericDriver(Context context, String connectionString) {
        this.connectionString = connectionString;
        Columns = 16;
    }

    public GenericDriver(String connectionString) {
        this.connectionString = connectionString;
        Columns = 16;
    }

    public GenericDriver(String connectionString, int pixelsWidth) {
        // Construtor com largura de pixels
        this.connectionString = connectionString;
        this.pixelsWidth = pixelsWidth;
        Columns = 16;
    }

    /**
     * Changes what getTag returns; log calls keep using TAG.
     */
    public void setCustomTag(String tag) {
        this.customTag = tag;
    }

    @Override
    public String getTag() {
        return customTag;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    private void connect() throws IOException {
        if (isConnected()) return;

        if (connectionString == null || !connectionString.startsWith("bth://")) {
            throw new IOException("Invalid connection string");
        }

        String address = connectionString.substring(6); // remove bth://
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("Bluetooth is not enabled");
        }

        // A malformed address makes getRemoteDevice throw IllegalArgumentException, not
        // IOException, which printDocument's catch of Exception still handles.
        BluetoothDevice device = adapter.getRemoteDevice(address);

        try {
            // Conexão RFCOMM segura
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "Failed to connect to bluetooth device", e);
            // Closing on failure nulls both fields, so isConnected reports false and the next
            // attempt starts fresh.
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        // The stream and the socket are closed in separate try blocks so a failure on one still
        // lets the other close; nulling both lets connect reopen later.
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Error closing output stream", e);
        }

        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e(TAG, "Error closing socket", e);
        }

        outputStream = null;
        socket = null;
    }

    private void sendCommand(byte[] data) {
        // After a failed write has closed the stream, every later command is skipped here instead
        // of throwing.
        if (outputStream == null) return;
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "Error sending command to printer", e);
            sendError = e;
            close();
        }
    }

    @Override
    public void printDocument(Context context, PrintDocument data) {
        // The dialog show is posted before the worker starts, so it is queued ahead of the
        // worker's later posts.
        showWaitDialog(context, context.getString(R.string.aguarde_));

        new Thread(() -> {
            try {
                // Cleared for this run so an error from an earlier document is not rethrown.
                sendError = null;
                connect();

                // Loop principal de impressão
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> updateWaitDialog(context.getString(R.string.imprimindo_)));

                // Lines whose content matches none of these types are skipped.
                for (PrintDocumentLine line : data.Lines) {
                    if (line.Content instanceof String) {
                        printString(line);
                    } else if (line.Content instanceof Bitmap) {
                        printBitmap(line);
                    } else if (line.Content instanceof PrintDocumentDivider) {
                        printDivider();
                    } else if (line.Content instanceof QRCodeData) {
                        printQRCode((QRCodeData) line.Content);
                    }
                }
                // Rethrows the first failed write so the catch below shows the error dialog.
                if (sendError != null) throw sendError;

                // Pequeno delay final antes de fechar
                Thread.sleep(1000);

            } catch (final Exception e) {
                Log.e(TAG, "Generic BT Print Error", e);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // The finally block posts a second hide; it finds the dialog already null and
                    // only clears it again.
                    hideWaitDialog();
                    showErrorDialog(context, context.getString(R.string.houve_um_erro_), context.getString(R.string.nenhuma_impressora_instalada));
                });
            } finally {
                close(); // Sempre fecha conexão ao terminar lote
                hideWaitDialog();
            }
        }).start();
    }

    private void updateWaitDialog(String msg) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.setMessage(msg);
        }
    }

    /**
     * ESC ! n sets the print mode: SMALL sends 1 and every other size sends 48, so NORMAL, LARGE
     * and XLARGE print alike.
     */
    private void printString(PrintDocumentLine line) {
        String text = (String) line.Content;
        // The trailing line feed makes the printer print and advance past this line.
        text += "\n";

        // ESC/POS ESC ! n
        // 1 = Font B (Small)
        byte sizeByte = 0;
        if (line.Size == PrintDocumentLine.TEXT_SIZE.SMALL) {
            sizeByte = 1; // Font B é menor
        } else {
            sizeByte = 48; // Altura e largura duplas (0x30)
        }

        // Define modo de fonte
        byte[] fontMode = {0x1B, 0x21, sizeByte};
        sendCommand(fontMode);

        // Alinhamento
        setAlignment(line.Alignment);

        // Envia texto em CP850 para acentos
        try {
            // If CP850 is unavailable, getBytes throws, the error is logged and the line's text is
            // not sent.
            sendCommand(text.getBytes("CP850"));
        } catch (Exception e) {
            Log.e(TAG, "Encoding error", e);
        }
    }

    // =========================================================================
    //  LÓGICA DE IMAGEM
    // =========================================================================
    private void printBitmap(PrintDocumentLine line) {
        Bitmap bitmap = (Bitmap) line.Content;
        // A null bitmap prints nothing and sends no alignment or spacing commands.
        if (bitmap == null) return;

        setAlignment(line.Alignment);

        // 1. Redimensiona para caber na bobina
        Bitmap originalBitmap = PrinterUtil.scaleToFitWidth(bitmap, pixelsWidth);

        // 2. Define interlinha para 0 (Evita quebras no meio da imagem)
        sendCommand(new byte[]{0x1B, 0x33, 0}); // ESC 3 0

        // 3. Fatiamento (Chunking)
        final int CHUNK_HEIGHT = 32;
        int totalHeight = originalBitmap.getHeight();
        int totalWidth = originalBitmap.getWidth();

        int y = 0;
        while (y < totalHeight) {
            // Example: a 100-pixel-tall image is sent as bands of 32, 32, 32 and 4 rows, with a
            // 200 ms pause after each band, 800 ms in all.
            int currentHeight = Math.min(CHUNK_HEIGHT, totalHeight - y);

            // Recorta pedaço
            Bitmap chunk = Bitmap.createBitmap(originalBitmap, 0, y, totalWidth, currentHeight);

            // Converte e envia
            byte[] data = PrinterUtil.bitmapToBytes(chunk);
            sendCommand(data);

            y += currentHeight;

            // Delay entre fatias
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        }

        // Reseta interlinha padrão
        sendCommand(new byte[]{0x1B, 0x32}); // ESC 2
        sendCommand(new byte[]{0x0A});       // New Line
    }
    // =========================================================================

    private void printDivider() {
        // Always 32 dashes, centred, regardless of Columns or the line's own alignment.
        setAlignment(PrintDocumentLine.TEXT_ALIGN.CENTER);
        try {
            String dash = "--------------------------------\n";
            sendCommand(dash.getBytes("CP850"));
        } catch (Exception e) {
            Log.e(TAG, "Encoding error", e);
        }
    }

    private void printQRCode(QRCodeData qrCodeData) {
        // Null or empty QR content prints nothing.
        if (qrCodeData == null || qrCodeData.Content == null || qrCodeData.Content.isEmpty())
            return;

        try {
            // Gera o bitmap do QR Code (Tamanho padrão 250x250)
            Bitmap qrBitmap = qrCodeData.encodeAsBitmap(250, 250);
            if (qrBitmap != null) {
                // Centraliza o QR Code
                setAlignment(PrintDocumentLine.TEXT_ALIGN.CENTER);

                // Envia como bitmap
                byte[] data = PrinterUtil.bitmapToBytes(qrBitmap);
                sendCommand(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not print QR Code", e);
        }
    }

    /**
     * Sends ESC a n at once; it affects the text or image sent after it.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN align) {
        byte[] alignCmd = {0x1B, 0x61, 0}; // 0=Left, 1=Center, 2=Right
        switch (align) {
            case CENTER:
                alignCmd[2] = 1;
                break;
            case RIGHT:
                alignCmd[2] = 2;
                break;
            case LEFT:
            default:
                alignCmd[2] = 0;
                break;
        }
        sendCommand(alignCmd);
    }

    // Dialogs
    private void showWaitDialog(Context ctx, String msg) {
        // A non-Activity context gets no dialog, and printing continues without one.
        if (!(ctx instanceof android.app.Activity)) {
            Log.w(TAG, "Context is not an Activity. Cannot show ProgressDialog.");
            return;
        }
        // Both the hide and the show are posted, so queue order makes the old dialog close before
        // the new one is created.
        hideWaitDialog(); // Garante que o anterior feche
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                waitDialog = new ProgressDialog(ctx);
                waitDialog.setMessage(msg);
                waitDialog.setCancelable(false);
                waitDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Error showing wait dialog: "+e.getMessage());
            }

        });
    }

    private void hideWaitDialog() {
        // Always posted, so it is safe to call from the worker thread; the field is cleared on the
        // main thread even when no dialog was showing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (waitDialog != null && waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Error dismissing wait dialog: "+e.getMessage());
                }
            }
            waitDialog = null;
        });
    }

    private void showErrorDialog(Context ctx,String title, String msg) {
        // Without an Activity the error is only logged by the caller.
        if (!(ctx instanceof android.app.Activity)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        });
    }

    @Override
    public int getPixelsWidth() {
        // Returns the width used for scaling images, whether left at 384 or set by the
        // constructor.
        return pixelsWidth;
    }

    @Override
    public byte[] getPixelsWith() {
        return new byte[0];
    }
}
