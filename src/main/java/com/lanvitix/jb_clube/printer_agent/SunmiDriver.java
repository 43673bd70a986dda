/*
 * Drives a Sunmi built-in printer through two alternative backends: the Woyou AIDL printer
 * service, and a printer object pulled out of the PaySDK kernel by reflection. The constructor
 * starts both connections at once. Print requests that arrive before either backend connects are
 * queued, and the first backend to connect flushes the queue. Each job then runs on the shared
 * thread pool, using Woyou when it is bound and the PaySDK object otherwise. Every PaySDK call
 * goes reflectively through tryInvoke, so a method signature the object lacks is skipped instead
 * of failing the job.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;

import sunmi.paylib.SunmiPayKernel;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiDriver extends PrinterDriver {
    private static final String TAG = "SunmiDriver";
    /**
     * Set by whichever backend connects first and never cleared in this class, so it stays true
     * after a disconnect; it decides between queuing and printing, and isConnected reports it.
     */
    private boolean isInitialized = false;
    /**
     * Holds documents received before any backend connected; every access synchronizes on the
     * queue itself.
     */
    private final Queue<PrintDocument> pendingDocuments = new LinkedList<>();
    private Context context;

    private IWoyouService woyouService;
    private SunmiPayKernel payKernel;
    /**
     * Kept as a plain Object and used only through tryInvoke, so its methods are resolved by name
     * and argument types at call time.
     */
    private Object printerOptV2;

    public SunmiDriver(Context context) {
        this.context = context;
        Columns = 16;
        initWoyouService(context);
        initPayKernel(context);
    }

    /**
     * The flag must be set before draining because printDocument queues again while it is false;
     * in the reverse order each polled document would be re-added and the loop would never end.
     * Both backends call this, so it can run twice, and the second run normally finds the queue
     * empty.
     */
    private void onInitialized() {
        isInitialized = true;
        synchronized (pendingDocuments) {
            while (!pendingDocuments.isEmpty()) {
                PrintDocument doc = pendingDocuments.poll();
                if (doc != null) {
                    printDocument(context, doc);
                }
            }
        }
    }

    private void initWoyouService(Context context) {
        try {
            Intent intent = new Intent();
            // Binding to a service needs an explicit package on current Android versions, because
            // bindService rejects an implicit intent.
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            ServiceConnection connService = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    woyouService = IWoyouService.Stub.asInterface(service);
                    Log.i(TAG, "Woyou Printer Service Connected");
                    onInitialized();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the reference is cleared and isInitialized stays true, so later jobs
                    // take the PaySDK path, or print nothing when printerOptV2 is null too.
                    woyouService = null;
                }
            };
            // The boolean result is not checked; if the service is absent, onServiceConnected
            // never runs and only the PaySDK callback can release queued documents.
            context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "Woyou bind failed: " + e.getMessage());
        }
    }

    private void initPayKernel(Context context) {
        try {
            payKernel = SunmiPayKernel.getInstance();
            payKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback() {
                @Override
                public void onConnectPaySDK() {
                    Log.i(TAG, "PaySDK Connected");
                    // Use reflection to get mPrinterOptV2 from payKernel
                    try {
                        // getField finds public fields only; a missing or non-public field throws
                        // and falls through to the direct field read below.
                        Field f = payKernel.getClass().getField("mPrinterOptV2");
                        printerOptV2 = f.get(payKernel);
                    } catch (Exception e) {
                        // Try 'mPrinterOpt'
                        try {
                            printerOptV2 = payKernel.mPrinterOpt;
                        } catch (Exception e2) {
                            Log.e(TAG, "Error getting Pay printerOpt: " + e2.getMessage());
                            // Returning here skips onInitialized, so queued documents wait for the
                            // Woyou connection.
                            return;
                        }
                    }
                    try {
                        onInitialized();
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting Pay printerOpt: " + e.getMessage());
                    }
                }

                @Override
                public void onDisconnectPaySDK() {
                    printerOptV2 = null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "PayKernel init failed: " + e.getMessage());
        }
    }

    @Override
    public void printDocument(Context context, PrintDocument doc) {
        if (!isInitialized) {
            Log.i(TAG, "Printer not initialized yet, queuing document");
            synchronized (pendingDocuments) {
                pendingDocuments.add(doc);
            }
            return;
        }

        // The backend is chosen when the task runs, not when it is submitted, so a disconnect in
        // between sends the job to the other backend or skips it.
        ThreadPoolManager.getInstance().executeTask(() -> {
            // Try Woyou Service first
            if (woyouService != null) {
                printViaWoyou(doc);
            }
            // Try PaySDK Printer Opt
            else if (printerOptV2 != null) {
                printViaPaySDK(doc);
            }
        });
    }

    private void printViaWoyou(PrintDocument doc) {
        try {
            woyouService.printerInit(null);
            for (PrintDocumentLine line : doc.Lines) {
                // Any alignment other than CENTER or RIGHT maps to 0.
                int alignment = 0;
                if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) {
                    alignment = 1;
                } else if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.RIGHT) {
                    alignment = 2;
                }
                woyouService.setAlignment(alignment, null);

                if (line.Content instanceof String) {
                    woyouService.setFontSize(getTextSizeInt(line.Size), null);
                    woyouService.printText(Globals.replaceAccents((String) line.Content) + "\n", null);
                } else if (line.Content instanceof QRCodeData) {
                    woyouService.printQRCode(((QRCodeData) line.Content).Content, 6, 3, null);
                    woyouService.printText("\n", null);
                } else if (line.Content instanceof Bitmap) {
                    woyouService.printBitmap((Bitmap) line.Content, null);
                    woyouService.printText("\n", null);
                }
            }
            woyouService.printText("\n\n\n\n", null);
        } catch (Exception e) {
            // An exception from any call aborts the rest of the document; nothing is retried or
            // re-queued.
            Log.e(TAG, "Woyou Print Error: " + e.getMessage());
        }
    }

    private void printViaPaySDK(PrintDocument doc) {
        try {
            // tryInvoke returns false rather than throwing, so a call whose signature the object
            // lacks is silently skipped and the job continues.
            tryInvoke(printerOptV2, "printerInit");
            for (PrintDocumentLine line : doc.Lines) {
                int alignment = 0;
                if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) {
                    alignment = 1;
                } else if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.RIGHT) {
                    alignment = 2;
                }
                tryInvoke(printerOptV2, "setAlignment", alignment);

                if (line.Content instanceof String) {
                    int size = getTextSizeInt(line.Size);
                    Bundle b = new Bundle();
                    b.putInt("fontSize", size);
                    // Bold is requested only for LARGE and XLARGE; for example, LARGE sends
                    // fontSize 36 with fontBold true.
                    if (line.Size == PrintDocumentLine.TEXT_SIZE.XLARGE || line.Size == PrintDocumentLine.TEXT_SIZE.LARGE) {
                        b.putBoolean("fontBold", true);
                    }
                    // Tries printText(String, Bundle) first; when that signature is missing or the
                    // call fails, it falls back to setFontSize(int) and then printText(String),
                    // which drops the bold flag.
                    if (!tryInvoke(printerOptV2, "printText", new Object[] { Globals.replaceAccents((String) line.Content) + "\n", b })) {
                        tryInvoke(printerOptV2, "setFontSize", size);
                        tryInvoke(printerOptV2, "printText", Globals.replaceAccents((String) line.Content) + "\n");
                    }
                } else if (line.Content instanceof QRCodeData) {
                    // tryInvoke types the null argument as Bundle, so this looks for a
                    // four-parameter printQrCode ending in a Bundle; the fallback drops that
                    // argument and passes 1 instead of 3.
                    if (!tryInvoke(printerOptV2, "printQrCode",
                            ((QRCodeData) line.Content).Content, 6, 3, null)) {
                        tryInvoke(printerOptV2, "printQrCode",
                                ((QRCodeData) line.Content).Content, 6, 1);
                    }
                } else if (line.Content instanceof Bitmap) {
                    if (!tryInvoke(printerOptV2, "printBitmap", (Bitmap) line.Content, null)) {
                        tryInvoke(printerOptV2, "printBitmap", (Bitmap) line.Content);
                    }
                }
            }
            // The same two-step lookup: lineFeed(int, Bundle) first, then lineFeed(int), each
            // feeding 4 lines after the document.
            if (!tryInvoke(printerOptV2, "lineFeed", 4, null)) {
                tryInvoke(printerOptV2, "lineFeed", 4);
            }
        } catch (Exception e) {
            Log.e(TAG, "PaySDK Print Error: " + e.getMessage());
        }
    }

    /**
     * Builds parameter types from the arguments and looks up a public method with exactly that
     * signature: null becomes Bundle, Integer becomes int, Boolean becomes boolean, and anything
     * else keeps its runtime class. A String and a Bundle, for example, make it search for
     * printText(String, Bundle). Any failure, including an exception thrown inside the invoked
     * method, yields false.
     */
    private boolean tryInvoke(Object target, String methodName, Object... args) {
        if (target == null) return false;
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    types[i] = Bundle.class;
                } else if (args[i] instanceof Integer) {
                    types[i] = int.class;
                } else if (args[i] instanceof Boolean) {
                    types[i] = boolean.class;
                } else {
                    types[i] = args[i].getClass();
                }
            }
            java.lang.reflect.Method m = target.getClass().getMethod(methodName, types);
            m.invoke(target, args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps sizes to font size numbers: SMALL 18, LARGE 36, XLARGE 48, anything else 24. A null
     * size throws NullPointerException from the switch, which the callers' catch blocks log.
     */
    private int getTextSizeInt(PrintDocumentLine.TEXT_SIZE size) {
        switch (size) {
            case SMALL:
                return 18;
            case LARGE:
                return 36;
            case XLARGE:
                return 48;
            default:
                return 24;
        }
    }

    @Override
    public String getTag() {
        return "Sunmi";
    }

    @Override
    public boolean isConnected() {
        // True once either backend has connected, even if it has since disconnected.
        return isInitialized;
    }

    @Override
    public void close() {
        if (payKernel != null) {
            try {
                // destroy is looked up reflectively, and any failure, including a missing method,
                // is ignored.
                payKernel.getClass().getMethod("destroy").invoke(payKernel);
            } catch (Exception e) {
            }
        }
    }
}
