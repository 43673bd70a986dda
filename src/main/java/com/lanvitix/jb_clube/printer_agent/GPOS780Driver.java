/*
 * Prints a PrintDocument through the GEDI printer interface on devices whose model matches. The
 * GEDI handles are static and shared by all instances. The constructor starts initialization on a
 * background thread, and doPrintDocument repeats it synchronously if the handles are still null.
 * printDocument runs each job on a ThreadPoolManager task and posts a progress dialog to the main
 * thread before printing and a dismissal after. Each line's size and alignment are applied to one
 * shared paint before the text, bitmap or QR code is drawn, then a blank feed and Output finish
 * the job.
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

public class GPOS780Driver extends PrinterDriver {

    private static final String TAG = "GPOS780Driver";
    /**
     * Static, so one initialization serves every instance, and isConnected reflects it for all of
     * them.
     */
    private static IGEDI iGedi;
    private static IPRNTR iPrint;
    private Context context;
    private ProgressDialog btDialog = null;
    /**
     * Reused for every line, so size and alignment carry over; doPrintDocument therefore sets both
     * before each line.
     */
    private GEDI_PRNTR_st_StringConfig stringConfig;
    private Typeface typeface;

    // Constantes de Tamanho da Fonte (Baseadas no padrão 96)
    private static final int FONT_SIZE_NORMAL = 96;
    private static final int FONT_SIZE_SMALL = 80;   // ~83%
    private static final int FONT_SIZE_LARGE = 128;  // ~133%
    private static final int FONT_SIZE_XLARGE = 168; // ~175%

    public GPOS780Driver(Context context) {
        this.stringConfig = new GEDI_PRNTR_st_StringConfig(new Paint());
        this.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        this.context = context;
        // Default column count 16, with bitmap support and a 384-pixel print width.
        this.Columns = 16; // Default width
        this.BitmapSupport = true;
        // Largura de impressão em pixels
        this.PixelsWidth = 384;
        startIGEDI();
    }

    /**
     * Matches the upper-cased Build.MODEL against three spellings, for example "gpos-780" becomes
     * "GPOS-780" and matches.
     */
    public static boolean isPresent() {
        String model = Build.MODEL.toUpperCase();
        return model.contains("GPOS780") ||
                model.contains("GPOS 780") ||
                model.contains("GPOS-780");
    }

    /**
     * Returns at once if iPrint is already set. Otherwise the work runs on a new thread, so iPrint
     * can still be null when the constructor returns. Nothing is initialized unless the context is
     * an Activity.
     */
    private synchronized void startIGEDI() {
        if (iPrint != null)
            return;

        new Thread(() -> {
            try {
                if (this.context instanceof Activity) {
                    try {
                        // Any Throwable from init is swallowed so that getInstance is still
                        // attempted.
                        GEDI.init((Activity) this.context);
                    } catch (Throwable ignored) {
                    }
                    iGedi = GEDI.getInstance((Activity) this.context);
                    iPrint = iGedi.getPRNTR();
                    Log.i(TAG, "GEDI Printer initialized successfully");
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error starting GEDI: " + ex.getMessage());
            }
        }).start();
    }

    @Override
    public void printDocument(Context context, PrintDocument document) {
        // Stored so the synchronous re-initialization in doPrintDocument uses the latest context.
        this.context = context; // Atualiza contexto
        ThreadPoolManager.getInstance().executeTask(() -> {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The dialog is posted, not awaited, so printing may begin before it appears; errors
            // while showing it are ignored.
            mainHandler.post(() -> {
                try {
                    btDialog = new ProgressDialog(context);
                    btDialog.setTitle(context.getString(R.string.aguarde_));
                    btDialog.setMessage(context.getString(R.string.imprimindo_));
                    btDialog.setCancelable(false);
                    btDialog.show();
                } catch (Exception e) {
                }
            });

            try {
                doPrintDocument(document);
            } catch (Exception ex) {
                Log.e(TAG, "Print Error", ex);
            } finally {
                // Runs after success or failure. Posts to the main looper run in order, so this
                // dismissal follows the earlier show.
                mainHandler.post(() -> {
                    try {
                        if (btDialog != null && btDialog.isShowing()) {
                            btDialog.dismiss();
                        }
                    } catch (Exception e) {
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
        // True only after both static handles are set.
        return iGedi != null && iPrint != null;
    }

    @Override
    public void close() {
    }

    @Override
    public byte[] getPixelsWith() {
        // Always returns an empty array.
        return new byte[0];
    }

    private void doPrintDocument(PrintDocument doc) throws GediException {
        // Repeats initialization on the worker thread when the background start has not finished
        // or failed.
        if (iPrint == null && context instanceof Activity) {
            try {
                GEDI.init((Activity) context);
                iGedi = GEDI.getInstance((Activity) context);
                iPrint = iGedi.getPRNTR();
            } catch (Exception e) {
                Log.e(TAG, "Retry GEDI init failed", e);
            }
        }

        // The job ends with only a log entry; the finally block in printDocument still dismisses
        // the dialog.
        if (iPrint == null) {
            Log.e(TAG, "iPrint is still null, cannot print.");
            return;
        }

        // Init is called before drawing anything for this document.
        iPrint.Init();

        // Configuração inicial
        stringConfig.paint.setTypeface(typeface);

        // Size and alignment are applied for every line, but they affect only the string paint
        // used for text lines.
        for (PrintDocumentLine line : doc.Lines) {
            setTextSize(line.Size);
            setAlignment(line.Alignment);

            if (line.Content instanceof String) {
                String content = (String) line.Content;
                // Empty strings are skipped, so they add no blank line.
                if (!content.isEmpty()) {
                    String text = Globals.replaceAccents(content);
                    sendLine(text);
                }
            } else if (line.Content instanceof Bitmap) {
                // Uses the bitmap's own dimensions and always centers it, ignoring line.Alignment.
                GEDI_PRNTR_st_PictureConfig cfg = new GEDI_PRNTR_st_PictureConfig();
                cfg.height = ((Bitmap) line.Content).getHeight();
                cfg.width = ((Bitmap) line.Content).getWidth();
                cfg.alignment = GEDI_PRNTR_e_Alignment.CENTER;
                iPrint.DrawPictureExt(cfg, (Bitmap) line.Content);
            } else if (line.Content instanceof QRCodeData) {
                GEDI_PRNTR_st_BarCodeConfig cfg = new GEDI_PRNTR_st_BarCodeConfig();
                cfg.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
                // QR codes are drawn at a fixed 300 by 300 regardless of line size.
                cfg.height = 300;
                cfg.width = 300;
                iPrint.DrawBarCode(cfg, ((QRCodeData) line.Content).Content);
            }
        }

        // Feeds 50 blank units, then Output sends everything drawn since Init.
        iPrint.DrawBlankLine(50);
        iPrint.Output();
    }

    /**
     * Any value other than CENTER or RIGHT falls through to LEFT.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        switch (alignment) {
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
     * Maps the enum to pixel sizes based on 96, for example LARGE gives 128, which is 96 × 4/3.
     */
    private void setTextSize(PrintDocumentLine.TEXT_SIZE size) {
        // Mapeamento do Enum para os tamanhos de fonte
        switch (size) {
            case SMALL:
                stringConfig.paint.setTextSize(FONT_SIZE_SMALL);
                break;
            case NORMAL:
                stringConfig.paint.setTextSize(FONT_SIZE_NORMAL);
                break;
            case LARGE:
                stringConfig.paint.setTextSize(FONT_SIZE_LARGE);
                break;
            case XLARGE:
                stringConfig.paint.setTextSize(FONT_SIZE_XLARGE);
                break;
            default:
                stringConfig.paint.setTextSize(FONT_SIZE_NORMAL);
                break;
        }
    }

    /**
     * Draws with whatever size and alignment the shared paint currently holds.
     */
    private void sendLine(String text) throws GediException {
        iPrint.DrawStringExt(stringConfig, text);
    }
}
