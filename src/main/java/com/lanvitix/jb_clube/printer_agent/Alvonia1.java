/*
 * Drives a GEDI-based terminal printer with 16 columns, bitmap support and a 384-pixel width. The
 * constructor starts GEDI on a background thread, and isConnected turns true only after that
 * thread fills both iGedi and iPrint. printDocument hands each document to a new thread running
 * the synchronized doPrintDocument. That method renders each line's text or bitmap through one
 * shared string config whose paint is resized and realigned per line, then adds blank space and
 * outputs. A document that arrives before GEDI has finished starting is skipped without printing.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IGEDI;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.lanvitix.jb_clube.Globals;

/**
 * Printer driver for Alvonia terminals using the GEDI library; 16 columns, bitmaps supported, 384
 * pixels wide.
 */
public class Alvonia1 extends PrinterDriver {
	private static final String TAG = "Alvonia1";
	
	private Context context;
	private IGEDI iGedi = null;
	private IPRNTR iPrint = null;
	/**
	 * Shared by every line of every document; setTextSize and setAlignment overwrite both
	 * properties for each line, so no size or alignment leaks from one line to the next.
	 */
	private GEDI_PRNTR_st_StringConfig stringConfig = new GEDI_PRNTR_st_StringConfig(new Paint());
	private Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
	
	public Alvonia1(Context context) {
		this.context = context;
		Columns = 16;
		BitmapSupport = true;
		PixelsWidth = 384;
		startIGEDI();
	}
	
	public static boolean isPresent() {
		String modelName = Build.MODEL.toUpperCase();
		return modelName.contains("GPOS") || modelName.contains("ALVONIA");
	}
	
	/**
	 * Returns early once the printer handle exists; otherwise initialization runs on a new thread
	 * so the constructor does not block.
	 */
	private synchronized void startIGEDI() {
		if (iPrint != null) {
			return;
		}
		new Thread(() -> {
			try {
				// GEDI is only started from an Activity; with any other Context nothing is
				// initialized and isConnected stays false.
				if (context instanceof Activity) {
					try {
						GEDI.init((Activity) context);
					}
					catch (Throwable t) {
					}
					iGedi = GEDI.getInstance((Activity) context);
					iPrint = iGedi.getPRNTR();
					Log.i(TAG, "GEDI Printer initialized successfully");
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Error starting GEDI: " + e.getMessage());
			}
		}).start();
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	@Override
	public boolean isConnected() {
		return iGedi != null && iPrint != null;
	}
	
	@Override
	public void printDocument(Context context, PrintDocument document) {
		this.context = context;
		new Thread(() -> {
			try {
				doPrintDocument(document);
			}
			catch (Exception e) {
				Log.e(TAG, "Print Error", e);
			}
		}).start();
	}
	
	/**
	 * Synchronized so documents printed from separate threads do not interleave their Init,
	 * drawing and Output calls on the printer.
	 */
	private synchronized void doPrintDocument(PrintDocument document) throws GediException {
		if (iPrint == null) {
			return;
		}
		iPrint.Init();
		stringConfig.paint.setTypeface(typeface);
		for (PrintDocumentLine line : document.Lines) {
			setTextSize(line.Size);
			setAlignment(line.Alignment);
			if (line.Content instanceof String) {
				String content = (String) line.Content;
				// Empty text lines draw nothing, so they add no vertical space.
				if (!content.isEmpty()) {
					iPrint.DrawStringExt(stringConfig, Globals.replaceAccents(content));
				}
			}
			else if (line.Content instanceof Bitmap) {
				GEDI_PRNTR_st_PictureConfig config = new GEDI_PRNTR_st_PictureConfig();
				config.height = ((Bitmap) line.Content).getHeight();
				config.width = ((Bitmap) line.Content).getWidth();
				config.alignment = GEDI_PRNTR_e_Alignment.CENTER;
				iPrint.DrawPictureExt(config, (Bitmap) line.Content);
			}
		}
		// Output runs only after every line and the trailing 50 blank lines are drawn, so the
		// whole document is printed in one pass after Init.
		iPrint.DrawBlankLine(50);
		iPrint.Output();
	}
	
	@Override
	public void close() {
	}
	
	/**
	 * Maps XLARGE to 168, LARGE to 128 and SMALL to 80; any other size falls back to 96.
	 */
	private void setTextSize(PrintDocumentLine.TEXT_SIZE size) {
		switch (size) {
			case XLARGE:
				stringConfig.paint.setTextSize(168f);
				break;
			case LARGE:
				stringConfig.paint.setTextSize(128f);
				break;
			case SMALL:
				stringConfig.paint.setTextSize(80f);
				break;
			default:
				stringConfig.paint.setTextSize(96f);
				break;
		}
	}
	
	/**
	 * CENTER and RIGHT map directly; every other alignment prints left-aligned.
	 */
	private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
		switch (alignment) {
			case CENTER:
				stringConfig.paint.setTextAlign(Paint.Align.CENTER);
				break;
			case RIGHT:
				stringConfig.paint.setTextAlign(Paint.Align.RIGHT);
				break;
			default:
				stringConfig.paint.setTextAlign(Paint.Align.LEFT);
				break;
		}
	}
	
}
