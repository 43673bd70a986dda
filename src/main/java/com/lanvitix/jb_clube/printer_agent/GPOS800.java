/*
 * Drives a printer built into the terminal through the GEDI library. One shared instance comes
 * from getInstance and keeps the latest Activity. The constructor sets 16 columns, bitmap support
 * and a 384-pixel width, then starts a background thread that fills the static iGedi and iPrint
 * handles. printDocument runs doPrintDocument on a pool task and posts the show and dismiss of a
 * progress dialog to the main thread. doPrintDocument retries the handle lookup if the background
 * start has not finished, then draws each line as text, picture or QR code. All text lines share
 * one Paint, so each line sets its size and alignment before drawing.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IGEDI;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

public class GPOS800 extends PrinterDriver {

    private static final String TAG = "GPOS800";
    /**
     * Singleton slot filled on the first getInstance call; later calls reuse the object and only
     * replace its context.
     */
    private static GPOS800 INSTANCE = null;
    /**
     * Static handles shared by every instance; both stay null until startIGEDI's thread or the
     * retry in doPrintDocument assigns them, and isConnected reads them.
     */
    public static IGEDI iGedi = null;
    private static IPRNTR iPrint = null;
    /**
     * A single string config reused for every text line; its Paint is changed in place by
     * setTextSize and setAlignment.
     */
    private GEDI_PRNTR_st_StringConfig stringConfig = new GEDI_PRNTR_st_StringConfig(new Paint());
    private Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

    /**
     * Values passed straight to Paint.setTextSize, where NORMAL (160) is also the fallback for any
     * unmatched size.
     */
    private static final int FONT_SIZE_SMALL = 88;
    private static final int FONT_SIZE_NORMAL = 160;
    private static final int FONT_SIZE_LARGE = 240;
    private static final int FONT_SIZE_XLARGE = 260;

    private ProgressDialog btDialog = null;
    Activity context;

    public GPOS800(Activity context) {
        this.context = context;
        Columns = 16;
        BitmapSupport = true;
        PixelsWidth = 384;
        startIGEDI();
    }

    /**
     * A later call keeps the GEDI handles already set up and swaps in the new Activity, which
     * doPrintDocument then uses for its retry.
     */
    public static GPOS800 getInstance(Activity context) {
        if (INSTANCE == null) {
            INSTANCE = new GPOS800(context);
        } else {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    public static boolean isPresent() {
        // Only the model string is upper-cased, so the model checks ignore case while the DEVICE
        // comparison must match exactly.
        String _model = Build.MODEL.toUpperCase();
        return Build.DEVICE.equals("SmartG800")
                || _model.contains("GPOS760") || _model.contains("GPOS800")
                || _model.contains("GPOS-760") || _model.contains("L500");
    }

    /**
     * The lock covers only the null check and the thread start; the handles are assigned later on
     * the new thread, so they may still be null when this returns.
     */
    private synchronized void startIGEDI() {
        if (iPrint != null) return;

        new Thread(() -> {
            try {
                // The field is typed Activity, so this check only rules out a null context.
                if (context instanceof Activity) {
                    // Initialize GEDI instance if needed
                    try {
                        // A failure here is swallowed so that getInstance is still attempted
                        // below.
                        GEDI.init(context);
                    } catch (Throwable ignored) {
                    }

                    iGedi = GEDI.getInstance(context);
                    iPrint = iGedi.getPRNTR();
                    Log.i(TAG, "GEDI Printer initialized successfully (800/760)");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error starting GEDI: " + e.getMessage());
            }
        }).start();
    }

    @Override
    public void printDocument(Context context, final PrintDocument document) {
        // Only an Activity replaces the stored context; the dialog below still uses whatever
        // context was passed in.
        if (context instanceof Activity) this.context = (Activity) context;
        ThreadPoolManager.getInstance().executeTask(() -> {
            // Dialogs must be built on the main thread; because the show is posted, printing can
            // begin before the dialog appears.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    btDialog = new ProgressDialog(context);
                    btDialog.setTitle(context.getString(R.string.aguarde_));
                    btDialog.setMessage(context.getString(R.string.imprimindo_));
                    btDialog.setCancelable(false);
                    btDialog.show();
                } catch (Exception ignored) {
                }
            });
            try {
                doPrintDocument(document);
            } catch (Exception e) {
                Log.e(TAG, "Print Error", e);
            } finally {
                // Posting the dismiss in finally closes the dialog even when printing throws, and
                // queue order makes it run after the earlier show.
                handler.post(() -> {
                    try {
                        if (btDialog != null && btDialog.isShowing()) btDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    btDialog = null;
                });
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isConnected() {
        // True only once both handles have been obtained.
        return (iGedi != null && iPrint != null);
    }

    @Override
    public void close() {
    }

    @Override
    public byte[] getPixelsWith() {
        return new byte[0];
    }

    private void doPrintDocument(PrintDocument data) throws GediException {
        // Synchronous retry on the pool thread for when the background start has not finished or
        // has failed.
        if (iPrint == null) {
            try {
                iGedi = GEDI.getInstance(context);
                iPrint = iGedi.getPRNTR();
            } catch (Exception e) {
                Log.e(TAG, "Retry GEDI init failed (800)", e);
            }
        }

        if (iPrint == null) {
            Log.e(TAG, "iPrint is null, cannot print.");
            return;
        }

        // The printer is initialised again for every document before anything is drawn.
        iPrint.Init();
        stringConfig.paint.setTypeface(typeface);

        for (PrintDocumentLine line : data.Lines) {
            // Size and alignment go onto the shared Paint before the content type is checked, so
            // they are set even for pictures and QR codes, which do not use them.
            setTextSize(line.Size);
            setAlignment(line.Alignment);

            if (line.Content instanceof String) {
                String text = (String) line.Content;
                // Empty strings draw nothing, so they produce no blank line; content types other
                // than the three handled here are skipped.
                if (!text.isEmpty()) {
                    sendLine(Globals.replaceAccents(text));
                }
            } else if (line.Content instanceof Bitmap) {
                GEDI_PRNTR_st_PictureConfig config = new GEDI_PRNTR_st_PictureConfig();
                // The picture is drawn at the bitmap's own size, always centred, with no scaling
                // to PixelsWidth.
                config.height = ((Bitmap) line.Content).getHeight();
                config.width = ((Bitmap) line.Content).getWidth();
                config.alignment = GEDI_PRNTR_e_Alignment.CENTER;
                iPrint.DrawPictureExt(config, (Bitmap) line.Content);
            } else if (line.Content instanceof QRCodeData) {
                GEDI_PRNTR_st_BarCodeConfig config = new GEDI_PRNTR_st_BarCodeConfig();
                config.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
                // QR codes always use a fixed 300 by 300 size, whatever the line's size or
                // alignment.
                config.height = 300;
                config.width = 300;
                iPrint.DrawBarCode(config, ((QRCodeData) line.Content).Content);
            }
        }

        // A 50-unit blank feed follows the last line, and Output is called only after all draw
        // calls.
        iPrint.DrawBlankLine(50);
        iPrint.Output();
    }

    /**
     * Maps the line's alignment onto the shared Paint; a null value throws a NullPointerException
     * from the switch, which printDocument logs.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN align) {
        switch (align) {
            case CENTER:
                stringConfig.paint.setTextAlign(Paint.Align.CENTER);
                break;
            case RIGHT:
                stringConfig.paint.setTextAlign(Paint.Align.RIGHT);
                break;
            case LEFT:
            default:
                stringConfig.paint.setTextAlign(Paint.Align.LEFT);
                break;
        }
    }

    /**
     * Example: SMALL sets 88 and XLARGE sets 260; any other value, NORMAL included, sets 160.
     */
    private void setTextSize(PrintDocumentLine.TEXT_SIZE size) {
        switch (size) {
            case SMALL:
                stringConfig.paint.setTextSize(FONT_SIZE_SMALL);
                break;
            case LARGE:
                stringConfig.paint.setTextSize(FONT_SIZE_LARGE);
                break;
            case XLARGE:
                stringConfig.paint.setTextSize(FONT_SIZE_XLARGE);
                break;
            case NORMAL:
            default:
                stringConfig.paint.setTextSize(FONT_SIZE_NORMAL);
                break;
        }
    }

    private void sendLine(String text) throws GediException {
        iPrint.DrawStringExt(stringConfig, text);
    }
}
