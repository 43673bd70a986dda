/*
 * Drives a printer exposed as a bound Android service. The constructor binds with the application
 * context and stores itself in INSTANCE. When the service connects, the stub is stored and
 * documents queued while disconnected are replayed through printDocument. Each print becomes a
 * ThreadPoolManager task that initializes the printer and sets its depth. Each line then gets an
 * alignment and prints as sized text, a bitmap flattened onto white, a divider bitmap or a QR
 * code, before the final perform-print call. The callbacks only log results, and the pending queue
 * is guarded by its own monitor.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.IBinder;
import android.util.Log;

import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;

import java.text.Normalizer;
import java.util.LinkedList;
import java.util.Queue;

public class IPosPrinter extends PrinterDriver {
	/**
	 * Static so isPresent can report a live connection without holding a driver; the most recently
	 * constructed instance overwrites it.
	 */
	@SuppressLint("StaticFieldLeak") public static IPosPrinter INSTANCE = null;
	
	private static final String TAG = "IPosPrinter";
	/**
	 * Print depth sent at the start of every document.
	 */
	private static final int DEFAULT_DEPTH = 4;
	private final Context context;
	/**
	 * Holds documents submitted before the service connects; every access is synchronized on the
	 * queue itself.
	 */
	private final Queue<PrintDocument> pendingDocuments = new LinkedList<>();
	private IPosPrinterService mIPosPrinterService = null;
	
	public IPosPrinter(Context c) {
		// Application context so the service binding is not tied to the calling Activity.
		this.context = c.getApplicationContext();
		Columns = 16;
		bind(this.context);
		INSTANCE = this;
	}
	
	private final IPosPrinterCallback mCallback = new IPosPrinterCallback.Stub() {
		@Override
		public void onRunResult(boolean isSuccess) {
			Log.i(TAG, "onRunResult: " + isSuccess);
		}
		
		@Override
		public void onReturnString(String result) {
			Log.i(TAG, "onReturnString: " + result);
		}
	};
	
	private final ServiceConnection connectService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The field is set before onInitialized so the replayed printDocument calls see a
			// connected service and schedule tasks instead of queuing again.
			mIPosPrinterService = IPosPrinterService.Stub.asInterface(service);
			onInitialized();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, new documents are queued again until onServiceConnected fires.
			mIPosPrinterService = null;
		}
	};
	
	private void onInitialized() {
		synchronized (pendingDocuments) {
			// Drains under the lock, so documents queued concurrently wait and are then either
			// drained here or scheduled directly once the service field is set.
			while (!pendingDocuments.isEmpty()) {
				PrintDocument document = pendingDocuments.poll();
				if (document != null) {
					// Each queued document goes to the shared print thread, so documents print
					// one after another in arrival order.
					printDocument(context, document);
				}
			}
		}
	}
	
	public void bind(Context context) {
		Intent intent = new Intent();
		intent.setPackage("com.iposprinter.iposprinterservice");
		intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
		// BIND_AUTO_CREATE starts the service if it is not already running; the explicit package
		// and action select the printer service.
		context.bindService(intent, this.connectService, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * True when a live connection exists, otherwise true whenever the service package is
	 * installed, even before binding completes.
	 */
	public static boolean isPresent(Context context) {
		if (INSTANCE != null && INSTANCE.mIPosPrinterService != null) {
			return true;
		}
		
		// Check if printer service is installed on device.
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException when the package is absent, which turns
			// into false below.
			pm.getPackageInfo("com.iposprinter.iposprinterservice", 0);
		}
		catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	@Override
	public boolean isConnected() {
		return mIPosPrinterService != null;
	}
	
	@Override
	public void close() {
		if (context != null && connectService != null) {
			try {
				// unbindService throws IllegalArgumentException when the connection is not bound;
				// that is swallowed so close can be called more than once.
				context.unbindService(connectService);
			}
			catch (Exception error) {
				// Intentionally left blank
			}
		}
	}
	
	@Override
	public void printDocument(Context context, PrintDocument document) {
		// Connection is checked only here; the task later reads the field again, so a disconnect
		// in between ends in a logged exception.
		if (mIPosPrinterService == null) {
			Log.i(TAG, "IPosPrinterService not connected, queuing document");
			synchronized (pendingDocuments) {
				pendingDocuments.add(document);
			}
			return;
		}
		ThreadPoolManager.getInstance().executeTask(() -> {
			try {
				mIPosPrinterService.printerInit(mCallback);
				mIPosPrinterService.setPrinterPrintDepth(DEFAULT_DEPTH, mCallback);
				for (PrintDocumentLine line : document.Lines) {
					// The service takes numeric codes: 0 left, 1 center, 2 right; the same code is
					// reused for bitmaps and dividers.
					int alignment;
					if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) {
						alignment = 1;
					}
					else if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.RIGHT) {
						alignment = 2;
					}
					else {
						alignment = 0;
					}
					mIPosPrinterService.setPrinterPrintAlignment(alignment, mCallback);
					if (line.Content instanceof String) {
						String content = (String) line.Content;
						// An empty string becomes one space so the line still prints and advances
						// a row.
						if (content.length() == 0) {
							content = " ";
						}
						// Maps LARGE to 32, XLARGE to 48 and SMALL to 18; any other size uses 24.
						int size;
						if (line.Size == PrintDocumentLine.TEXT_SIZE.LARGE) {
							size = 32;
						}
						else if (line.Size == PrintDocumentLine.TEXT_SIZE.XLARGE) {
							size = 48;
						}
						else if (line.Size == PrintDocumentLine.TEXT_SIZE.SMALL) {
							size = 18;
						}
						else {
							size = 24;
						}
						// Accents are stripped and a newline appended, so each document line ends
						// on its own printed row.
						mIPosPrinterService.printSpecifiedTypeText(replaceAccents(content) + "\n", "ST", size, mCallback);
					}
					else if (line.Content instanceof Bitmap) {
						Bitmap srcBitmap = (Bitmap) line.Content;
						// Images wider than 384 pixels are scaled down to fit; narrower ones keep
						// their size.
						if (srcBitmap.getWidth() > 384) {
							srcBitmap = PrinterUtil.scaleToFitWidth(srcBitmap, 384);
						}
						// The image is copied onto a white ARGB canvas so transparent areas become
						// white background before printing.
						Bitmap mutableBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						mutableBitmap.eraseColor(Color.WHITE);
						new Canvas(mutableBitmap).drawBitmap(srcBitmap, 0, 0, new Paint());
						mIPosPrinterService.printBitmap(alignment, 10, mutableBitmap, mCallback);
					}
					else if (line.Content instanceof PrintDocumentDivider) {
						// The divider is drawn into a 384-by-2 bitmap and printed like an image.
						Bitmap separatorBitmap = Bitmap.createBitmap(384, 2, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(separatorBitmap);
						Paint paint = new Paint();
						paint.setColor(Color.BLACK);
						canvas.drawLine(0, 2, 384, 0, paint);
						mIPosPrinterService.printBitmap(alignment, 16, separatorBitmap, mCallback);
					}
					else if (line.Content instanceof QRCodeData) {
						mIPosPrinterService.printQRCode(((QRCodeData)line.Content).Content, 10, 1, mCallback);
					}
				}
				// Runs once after all lines; an exception on any line skips the rest of the
				// document and this call, and is only logged.
				mIPosPrinterService.printerPerformPrint(160, mCallback);
			}
			catch (Exception e) {
				Log.e(TAG, "IPosPrinter error", e);
			}
		});
	}
	
	/**
	 * NFKD splits a letter such as "é" into "e" plus a combining accent, and dropping the mark
	 * categories leaves "e". Iterating by code point keeps surrogate pairs intact, and null yields
	 * an empty string.
	 */
	private static String replaceAccents(String s) {
		if (s == null) {
			return "";
		}
		s = Normalizer.normalize(s, Normalizer.Form.NFKD);
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		for (int i = 0; i < len;) {
			int codePoint = s.codePointAt(i);
			i += Character.charCount(codePoint);
			int type = Character.getType(codePoint);
			if (type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK) {
				continue;
			}
			sb.appendCodePoint(codePoint);
		}
		return sb.toString();
	}
	
}
