/*
 * Thin QuinaBr layer over the jb_clube PrinterAgent. Printing, ticket building and init are
 * delegated to it. The raffle and prize listings are built here on top of its header document.
 * Those listing builders only return a PrintDocument, which the caller passes to print.
 */
package com.lanvitix.quinabr.printer_agent;

import android.app.Activity;
import android.content.Context;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;

public class PrinterAgent {
	/**
	 * Copied once when the class loads; init copies it again, so read it after init.
	 */
	public static boolean PrinterAvailable = com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable;
	
	public static void print(Context context, PrintDocument p) {
		// The context must be an Activity, or the cast throws ClassCastException.
		com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument((Activity)context, p);
	}
	
	public static PrintDocument printTicket(Context context, Betslip betslip) {
		return com.lanvitix.jb_clube.printer_agent.PrinterAgent.printQuinaBrTicket(context, betslip);
	}
	
	public static PrintDocument printRaffles(Activity act, ArrayList<RaffleInfo> raffles) {
		// Starts from the shared header document, then adds a centered title between dashed
		// separators; an empty list yields only the title and the two separators.
		PrintDocument p = com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDocumentWithHeader();
		p.addLine(act.getString(R.string.quinabr) + " - " + act.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
		p.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);		
		for (RaffleInfo r : raffles) {
			p.addLine(r.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
		}
		p.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		return p;
	}
	
	public static PrintDocument printPrizes(Activity act, ArrayList<PrizeInfo> prizes) {
		PrintDocument p = com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDocumentWithHeader();
		p.addLine(act.getString(R.string.quinabr) + " - " + act.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
		p.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		for (PrizeInfo i : prizes) {
			String s = i.Hits + " acertos - " + Globals.floatToCurrencyString(i.Prize);
			// Prize lines use the single-argument addLine, unlike the centered lines around them,
			// e.g. "5 acertos - " followed by the formatted prize.
			p.addLine(s);
		}
		p.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		return p;
	}
	
	public static void init(Context context) {
		com.lanvitix.jb_clube.printer_agent.PrinterAgent.init(context);
		// Copied again because the static field holds a value, not a link to the delegate's field.
		PrinterAvailable = com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable;
	}
}
