/*
 * Builds receipt documents for this lottery game and sends them to a printer. The ticket,
 * upcoming-raffle and prize-table builders each start from getDocumentWithHeader, which adds an
 * optional logo scaled to the printer width and a training warning for test users. Each builder
 * appends its lines and returns the PrintDocument without printing it. print hands such a document
 * to the driver obtained from the jb_clube PrinterAgent; unless the _4G_GC068 printer is present,
 * it first makes sure Bluetooth is on, retrying itself after five seconds while it turns on. init
 * tries to construct the IPosPrinter and Telpo drivers and records in PrinterAvailable whether a
 * driver was found.
 */
package com.lanvitix.quininha.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.RaffleInfo;
import com.lanvitix.quininha.classes.TicketPart;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent
{
	/**
	 * Set to true by init when a driver is found; nothing in this class sets it back to false.
	 */
	public static boolean PrinterAvailable;
	/**
	 * Static, so the five-second retries of print reuse one "turning Bluetooth on" dialog instead
	 * of creating new ones; the first call that reaches the printing path dismisses it.
	 */
	private static ProgressDialog btDialog;


	public static void print(final Context context, final PrintDocument pd)
	{
		if(!_4G_GC068.Present)
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

			if (adapter == null) {
				Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
				return;
			}

			if (!adapter.isEnabled()) {
				// A dialog left showing by an earlier pass is kept rather than replaced.
				if (btDialog != null && btDialog.isShowing()) {

				} else {
					btDialog = new ProgressDialog(context);
					btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
					btDialog.show();
				}
				boolean enabling;
				try {
					// Without permission enable() throws, and newer systems refuse it; in both cases
					// the dialog is closed and the user is asked to turn Bluetooth on.
					enabling = adapter.enable();
				} catch (SecurityException e) {
					Log.e("PrinterAgent", "Bluetooth permission missing", e);
					enabling = false;
				}
				if (!enabling) {
					btDialog.dismiss();
					btDialog = null;
					Globals.showMessage(context, "Não foi possível ligar o Bluetooth. Ligue-o e tente novamente.");
					return;
				}

				// Retry once Bluetooth has had time to turn on
				new Handler(Looper.getMainLooper()).postDelayed(() -> print(context, pd), 5000);
				// Each retry re-enters print from the top, so if Bluetooth is still off it calls
				// enable again and schedules another retry.
				return;
			}
		}

		// Reached once Bluetooth is on or the _4G_GC068 printer is present; closes any dialog left
		// by the retry path.
		if (btDialog != null) {
			btDialog.dismiss();
			btDialog = null;
		}

		PrinterDriver pDriver = getDriver(context);

		if (pDriver == null) {
			Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
			return;
		}

		// The driver tag and app version are appended as the last line, small and right-aligned.
		// This happens on every call that gets this far, so printing the same document twice adds
		// the line twice.
		pd.addLine(pDriver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);

		pDriver.printDocument(context, pd);
	}

	/**
	 * Also called after the ticket's bet parts, so a test user's ticket carries the warning both
	 * in the header and before the raffle list.
	 */
	private static void addTestUserWarning(PrintDocument pd) {
		pd.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
	}


	/**
	 * Delegates to the jb_clube PrinterAgent, which chooses the driver; a null result means no
	 * printer.
	 */
	private static PrinterDriver getDriver(Context context) {
		return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
	}

	/**
	 * Builds the ticket document and returns it; nothing is sent to the printer here.
	 */
	public static PrintDocument printTicket(Context context, Betslip betslip) {
		PrintDocument pd = getDocumentWithHeader();

		pd.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

		pd.addLine(getSeparator());
		pd.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
		pd.addLine("Bilhete Id:" + betslip.Id, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
		pd.addLine(context.getString(R.string.agente_) + betslip.AgentName, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

		// A PrintVia above 1 adds the reprint notice.
		if (betslip.PrintVia > 1)
			pd.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

		for (TicketPart fi : betslip.Hunches) {
			pd.addLine("");
			pd.addLine(fi.TenCount + " dezenas - " + (Globals.floatToCurrencyString(fi.PrizeValue)), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
			pd.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);
			ArrayList<Integer> numsList = new ArrayList<>();
			// Hunch is a '-'-separated list; entries that do not parse as integers are skipped.
			String[] nums = fi.Hunch.split("-");
			for (String num : nums) {
				try {
					numsList.add(Integer.parseInt(num.trim()));
				} catch (Exception ignored) {
				}
			}
			// Print an 80-number grid, 10 per row, showing only the chosen numbers
			StringBuilder line = new StringBuilder("|");
			// Each number takes a three-character cell, so ten cells make 30 characters after the
			// opening "|". The trailing space is dropped before the closing "|", giving 31
			// characters per row. Numbers outside 1 to 80 in the hunch are never printed.
			for (int i = 1; i <= 80; i++) {
				if (numsList.contains(i))
					line.append(String.format(Locale.US, "%02d ", i));
				else {
					line.append("   ");
				}
				if (i % 10 == 0) {
					pd.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
					line = new StringBuilder("|");
				}
			}
			pd.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);
			pd.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(fi.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);
			// The possible gain is Amount times PrizeValue; for example, 2 × 500 gives 1000.
			pd.addLine(context.getString(R.string.possivel_ganho) + "  : " + Globals.floatToCurrencyString(fi.Amount * fi.PrizeValue, false), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
		}

		if (Globals.userInfo.IsTestUser) {
			addTestUserWarning(pd);
		}


		pd.addLine("");
		pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);
		for (RaffleInfo ri : betslip.Raffles)
			pd.addLine(ri.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

		pd.addLine("");
		pd.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.getTotalValue(), false), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE, true);

		pd.addLine("");
		// The QR code carries the pipe-separated string built by getQrCodeData.
		pd.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
		pd.addLine("");


		// The region footer may span several lines; each one is printed centred, small and with
		// the fourth argument set to true.
		if (Globals.userInfo.Region.TicketFooter != null) {
			String[] lines = Globals.userInfo.Region.TicketFooter.split("\n");
			for (String line : lines)
				pd.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL, true);
			pd.addLine("");
		}

		pd.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
		return pd;
	}

	/**
	 * Builds a list of upcoming raffles, one formatted line each, between two dash rules.
	 */
	public static PrintDocument printRaffles(Activity activity, ArrayList<RaffleInfo> raffles) {
		PrintDocument pd = getDocumentWithHeader();

		pd.addLine(activity.getString(R.string.quininha) + " - " + activity.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		for(RaffleInfo ri : raffles)
			pd.addLine(ri.getFormatted());

		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

		return pd;
	}

	/**
	 * Builds the prize table, one line per count of numbers together with its prize.
	 */
	public static PrintDocument printPrizes(FragmentActivity activity, ArrayList<PrizeInfo> prizes) {
		PrintDocument pd = getDocumentWithHeader();

		pd.addLine(activity.getString(R.string.quininha) + " - " + activity.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		for(PrizeInfo pi : prizes)
			pd.addLine(pi.Quantity + " dezenas - " + Globals.floatToCurrencyString(pi.Prize));

		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		return pd;
	}

	/**
	 * Every document starts here. A logo is added only when the driver supports bitmaps and a logo
	 * is loaded, followed by the training warning for test users.
	 */
	private static PrintDocument getDocumentWithHeader() {
		Log.e("PrinterAgent", "Quininha getDocumentWithHeader called. Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL);
		PrintDocument pd = new PrintDocument();
		if(PrinterDriver.BitmapSupport && Globals.logo != null)
		{
			Log.e("PrinterAgent", "Adding logo to document");
			pd.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
		} else {
			Log.e("PrinterAgent", "Logo NOT added. BitmapSupport: " + PrinterDriver.BitmapSupport + ", Logo null: " + (Globals.logo == null));
		}

		if (Globals.userInfo.IsTestUser) {
			addTestUserWarning(pd);
		}
		return pd;
	}

	/**
	 * Scales uniformly so the width becomes maxWidth and the height keeps the aspect ratio. For
	 * example, a 192 px wide logo with maxWidth 384 is scaled by 2, so images narrower than
	 * maxWidth are enlarged as well as wider ones reduced.
	 */
	private static Bitmap resizeBitmap(Bitmap image, int maxWidth) {
		float width = image.getWidth();
		float height = image.getHeight();

		float scaleWidth = (float) maxWidth / width;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		return Bitmap.createBitmap(image, 0, 0, (int)width, (int)height, matrix, true);
	}

	private static String getSeparator() {
		// A rule as wide as the printer's column count, built with Globals.rightPadding from an
		// empty string and "-".
		return Globals.rightPadding("", "-", PrinterDriver.Columns);
	}

	private static String getQrCodeData(Context context, Betslip bs) {
		// Six fields joined by '|': server base, package name, version code, agent name, ticket
		// code and ticket id.
		return String.format(Locale.US, "%s|%s|%d|%s|%s|%d", NetServices.SERVER_BASE, context.getPackageName(), Globals.VERSION_CODE, bs.AgentName, bs.Code, bs.Id);
	}

	public static void init(Context context) {
		// Each driver is constructed in its own try block and its failures are swallowed,
		// including an ExceptionInInitializerError from IPosPrinter, so a failure of one does not
		// prevent trying the other.
		try {
			new IPosPrinter(context);
		} catch(Exception | ExceptionInInitializerError ignored) {
		}

		try {
			new Telpo(context);
		} catch(Exception ignored) {
		}

		// Availability is decided afterwards by asking getDriver for a driver.
		if (getDriver(context) != null)
			PrinterAvailable = true;
	}
}
