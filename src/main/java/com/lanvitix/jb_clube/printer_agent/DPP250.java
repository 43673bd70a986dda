/*
 * A PrinterDriver for a Datecs printer reached over Bluetooth. printDocument first checks the
 * adapter. If Bluetooth is off, it asks for it to be enabled, shows a progress dialog and calls
 * itself again after 5 s until cancelled. Once Bluetooth is on, a connect thread loops: it
 * connects, prints the document through doPrintDocument and closes the link, and between attempts
 * it asks the listener whether to retry. mPrinter and connectionString are static, so all
 * instances share them.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.datecs.android.bluetooth.BluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DPP250  extends PrinterDriver {
	private static final String TAG = "";
	/**
	 * Overwritten by every constructor call, so the last created instance decides the address for
	 * all.
	 */
	private static String connectionString = "connection_string";
	private static Printer mPrinter;
	private BluetoothConnector mBthConnector;

	private PrinterInformation mPrinterInfo;
	private Thread mConnectThread;

	private ProgressDialog btDialog = null;
	private boolean cancelPrint = false;

	Context context;

	public DPP250(Context context, String address){
		this.context = context;
		connectionString = address;
		mPrinter = null;
		mConnectThread = null;
		Columns = 16;
		Printer.setDebug(true);
	}

	/**
	 * Closes and clears the printer and connector; called after each print, so the next print
	 * connects again.
	 */
	protected void stop() {
		if (mPrinter != null) {
			mPrinter.close();
			mPrinter = null;
		}

		if (mBthConnector != null) {
			try {
				mBthConnector.close();
				mBthConnector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set only by a successful connection and not cleared by stop.
	 */
	public boolean isOnline() {
		return mPrinterInfo != null;
	}

	private Thread getConnectThread(ConnectThreadInterface connectListener) {
		Printer.setDebug(true);
		mConnectThread = new Thread() {
			@Override
			public void run() {
				if (connectionString.startsWith("")) {
					// The first six characters are a prefix; the remainder is used as the
					// Bluetooth address.
					String address = connectionString.substring(6);
					int index = 0;

					// Each attempt starts from a fresh connector; a non-null mPrinter counts as
					// connected and ends the loop.
					while (true) {
						mBthConnector = null;
						connectBth(address);
						if (mPrinter != null) {
							if (connectListener != null)
								connectListener.onConnected();
							break;
						}

						// Without a listener the loop retries forever; a false from onRetry closes
						// everything and ends the thread.
						if (connectListener != null) {
							if (!connectListener.onRetry(index, -1, null)) {
								stop();
								mConnectThread = null;
								break;
							}
						}

						try {
							mBthConnector.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							mPrinter.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Attempt counter passed to onRetry, starting at 0.
						++index;

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					throw new IllegalArgumentException("Unsupported connection string");
				}
			}
		};

		return mConnectThread;
	}

	/**
	 * Closes any previous link on the connector before connecting; on IOException it returns
	 * early, so mPrinterInfo is refreshed only after a successful connect.
	 */
	private void connectBth(String address) {
		try {
			mBthConnector = BluetoothConnector.getConnector(context);
			if (mBthConnector != null) {
				mBthConnector.close();
				mBthConnector.connect(address);
				InputStream in = mBthConnector.getInputStream();
				OutputStream out = mBthConnector.getOutputStream();
				mPrinter = getPrinter(in, out);
			}
		} catch (IOException e) {
			Log.e("", "Connection error", e);
			return;
		}

		mPrinterInfo = getPrinterInfo();
	}
	private Printer getPrinter(InputStream in, OutputStream out) throws IOException {
		Printer printer;
		ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);

		// When the protocol layer is active, printing goes through channel 1's streams; otherwise
		// it uses the raw Bluetooth streams.
		if (protocolAdapter.isProtocolEnabled()) {
			// printer channel
			ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
			in = channel.getInputStream();
			out = channel.getOutputStream();
			printer = new Printer(in, out);
		} else {
			printer = new Printer(in, out);
		}

		return printer;
	}

	/**
	 * A null result, from an IOException, makes isOnline report false.
	 */
	private PrinterInformation getPrinterInfo() {
		PrinterInformation printerInfo;
		try {
			printerInfo = mPrinter.getInformation();
		} catch (IOException e) {
			e.printStackTrace();
			printerInfo = null;
		}

		return printerInfo;
	}

	/**
	 * Returns -1 when there is no adapter, 1 when Bluetooth is on, and 0 after an enable request.
	 * A missing permission also returns 0, so printDocument keeps retrying.
	 */
	private int checkBt() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return -1;
		}
		if (adapter.isEnabled()) {
			return 1;
		}
		try {
			adapter.enable();
		} catch (SecurityException e) {
			Log.e("", "Bluetooth permission missing", e);
		}
		return 0;
	}

	@Override
	public boolean isConnected() {
		return mPrinter != null;
	}

	@Override
	public void close() {
		stop();
	}

	@Override
	public void printDocument(Context context, PrintDocument document) {
		// Reset on every call, including the delayed retries; those retries are posted only while
		// the flag is still false.
		cancelPrint = false;
		switch (checkBt()) {
			case 0:
				// The dialog is created once and reused across the 5 s retries and the printing
				// phase.
				if(btDialog == null) {
					btDialog = new ProgressDialog(context);
					btDialog.setTitle(context.getString(R.string.aguarde_));
					btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
					btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
						cancelPrint = true;
						btDialog = null;
					});
					btDialog.show();
				}
				new Handler(context.getMainLooper()).postDelayed(() -> {
					if (!cancelPrint) printDocument(context, document);
				}, 5000);
				return;
			case -1:
				Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
				return;
		}
		if(btDialog == null) {
			btDialog = new ProgressDialog(context);
			btDialog.setTitle(context.getString(R.string.aguarde_));
			btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
				cancelPrint = true;
				btDialog = null;
			});
			btDialog.show();
		}
		btDialog.setMessage(context.getString(R.string.imprimindo_));

		// A connection attempt starts only when no connector and no connect thread exist;
		// otherwise the call only updates the dialog.
		if (mBthConnector == null && mConnectThread == null)
			getConnectThread(new ConnectThreadInterface() {
				@Override
				public boolean onRetry(int retries, int errorCode, String message) {
					Log.d("", "Retry - Error:" + errorCode + ", " + message + " - " + retries + " tentativas");

					if(cancelPrint)
						return false;

					String msg = context.getString(R.string.imprimindo_);
					((Activity)context).runOnUiThread(() -> { if (btDialog != null) btDialog.setMessage(msg); });

					return !cancelPrint;
				}

				@Override
				public void onConnected() {
					try {
						doPrintDocument(document);

						((Activity)context).runOnUiThread(() -> {
							if(btDialog != null)
								btDialog.dismiss();
							btDialog = null;
						});
						mConnectThread.interrupt();
						mConnectThread = null;
					} catch (IOException e) {
						// On a print failure, the connection is torn down and the error message is
						// shown on the UI thread.
						e.printStackTrace();
						stop();
						mConnectThread = null;
						((Activity)context).runOnUiThread(() -> {
							if(btDialog != null)
								btDialog.dismiss();
							btDialog = null;
							Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
						});
					}
				}
			}).start();
	}

	private void doPrintDocument(PrintDocument document) throws IOException {
		// Print text
		mPrinter.printText(new byte[]{});
		for(PrintDocumentLine line : document.Lines){
			// An alignment command is sent before each line; only String content is printed, with
			// a newline, and other content types are skipped.
			switch (line.Alignment){
				case LEFT:
					mPrinter.printText(new byte[]{});
					break;
				case CENTER:
					mPrinter.printText(new byte[]{});
					break;
				case RIGHT:
					mPrinter.printText(new byte[]{});
					break;
			}

			if(line.Content instanceof String) {
				mPrinter.printText(((String) line.Content) + "\n");
			}
		}

		// Errors while finishing are only logged, so onConnected still treats the print as done.
		try {
			mPrinter.reset();
			mPrinter.feedPaper(100);
			mPrinter.beep();
			mPrinter.flush();

			// Closes the Bluetooth link after every document.
			this.stop();
		}
		catch (Exception e) {
			Log.d(TAG, "doPrint - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * onRetry gets the attempt count; returning false ends the retry loop.
	 */
	public interface ConnectThreadInterface {
		void onConnected();
		boolean onRetry(int retries, int errorCode, String message);
	}
}
