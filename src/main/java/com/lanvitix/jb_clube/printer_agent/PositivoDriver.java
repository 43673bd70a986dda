/*
 * Prints through a printer service in another app, reached by binding to its AIDL interface. The
 * constructor starts the bind, and the ServiceConnection callbacks set and clear mPrinterService.
 * printDocument runs on a pool thread that waits up to about 7.5 seconds for the binding. It then
 * sends each line as text with attributes, a bitmap or a QR image, and finishes by wrapping the
 * paper.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.xcheng.printerservice.IPrinterService;

import java.util.HashMap;
import java.util.Map;

public class PositivoDriver extends PrinterDriver {
    private static final String TAG = "PositivoDriver";

    /**
     * Set and cleared by the ServiceConnection callbacks on the main thread, and read by the pool
     * thread in printDocument.
     */
    private IPrinterService mPrinterService = null;
    private final Context context;

    /**
     * Binding starts here, so the service may not be connected yet when printDocument is first
     * called; that method waits for it.
     */
    public PositivoDriver(Context aContext) {
        context = aContext;
        BitmapSupport = true;
        Columns = 15;
        PixelsWidth = 384;
        connect();
    }

    /**
     * True when the service package is installed; otherwise it falls back to checking Build
     * manufacturer and model strings.
     */
    public static boolean isPresent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xcheng.printerservice", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            String man = Build.MANUFACTURER.toUpperCase();
            String mod = Build.MODEL.toUpperCase();

            return (man.contains("POSITIVO") || man.contains("XCHENG") || man.contains("DEVICE")) &&
                   (mod.contains("") || mod.contains(""));
        }
    }

    /**
     * Does nothing once connected. bindService returns at once, and mPrinterService is set later
     * by onServiceConnected. An exception while binding is only logged, so isConnected stays
     * false.
     */
    private void connect() {
        if (mPrinterService != null) return;
        try {
            Intent intent = new Intent();
            intent.setPackage("com.xcheng.printerservice");
            intent.setAction("com.xcheng.printerservice.IPrinterService");
            context.bindService(intent, connectService, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "Bind Error: " + e.getMessage());
        }
    }

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPrinterService = IPrinterService.Stub.asInterface(service);
            Log.i(TAG, "SUCCESS: Printer Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection drops, so printDocument waits again on its next
            // call.
            mPrinterService = null;
        }
    };

    @Override
    public String getTag() {
        return "Positivo";
    }

    @Override
    public boolean isConnected() {
        return mPrinterService != null;
    }

    /**
     * Any exception from unbinding, such as when the bind never succeeded, is ignored.
     */
    @Override
    public void close() {
        if (context != null) {
            try {
                context.unbindService(connectService);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void printDocument(Context context, PrintDocument pData) {
        // Runs on a pool thread so the wait and the service calls do not block the caller.
        ThreadPoolManager.getInstance().executeTask(() -> {
            // Wait for service connection
            int retry = 0;
            // Polls every 500 ms up to 15 times, about 7.5 seconds in all. An interrupt ends the
            // job without printing.
            while (mPrinterService == null && retry < 15) {
                try {
                    Thread.sleep(500);
                    retry++;
                    Log.d(TAG, "Waiting for printer service... retry " + retry);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            if (mPrinterService == null) {
                Log.e(TAG, "Printer service not connected after waiting.");
                return;
            }

            try {
                mPrinterService.printerInit(null);

                for (PrintDocumentLine line : pData.Lines) {
                    Map<String, Object> attrs = new HashMap<>();

                    // Alignment: 0=LEFT, 1=CENTER, 2=RIGHT
                    int align = 0;
                    // For example, a CENTER line puts 1 under the align key; anything other than
                    // CENTER or RIGHT gives 0.
                    if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) align = 1;
                    else if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.RIGHT) align = 2;
                    attrs.put("key_attributes_align", align);

                    // Font Size
                    int size = 24; // Default Normal
                    if (line.Size == PrintDocumentLine.TEXT_SIZE.SMALL) size = 18;
                    else if (line.Size == PrintDocumentLine.TEXT_SIZE.LARGE) size = 48;
                    else if (line.Size == PrintDocumentLine.TEXT_SIZE.XLARGE) size = 64;
                    attrs.put("key_attributes_fontsize", size);

                    // Bold
                    if (line.Bold) {
                        attrs.put("key_attributes_bold", true);
                    }

                    if (line.Content instanceof String) {
                        // Accents are replaced before the newline is added, so each text line ends
                        // with its own newline.
                        String text = Globals.replaceAccents((String) line.Content) + "\n";
                        mPrinterService.printTextWithAttributes(text, attrs, null);
                    } else if (line.Content instanceof Bitmap) {
                        Bitmap bmp = (Bitmap) line.Content;
                        mPrinterService.printBitmap(bmp, null);
                        Thread.sleep(200);
                    } else if (line.Content instanceof PrintDocumentDivider) {
                        mPrinterService.printTextWithAttributes("", attrs, null);
                    } else if (line.Content instanceof QRCodeData) {
                        QRCodeData qr = (QRCodeData) line.Content;
                        // QR codes are rendered at 250x250, and a null image is skipped.
                        Bitmap img = qr.encodeAsBitmap(250, 250);
                        if (img != null) {
                            mPrinterService.printBitmap(img, null);
                        }
                    }
                }

                // Called once after all lines. An exception from any line aborts the rest of the
                // job, including this call, and is only logged.
                mPrinterService.printWrapPaper(7, null);
                Log.i(TAG, "Print job finished.");

            } catch (Exception e) {
                Log.e(TAG, "Print failed", e);
            }
        });
    }
}
