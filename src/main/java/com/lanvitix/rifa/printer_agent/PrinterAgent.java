/*
 * Builds and sends the raffle printouts by handing work to the shared com.lanvitix.jb_clube
 * printer agent, which supplies the document header, the actual printing and the
 * printer-availability flag. printRaffles and printPrizes each start from that shared header and
 * add a centred title, a dashed rule, one line per item and a closing rule. init must run before
 * PrinterAvailable can show the shared agent's state after its own init.
 */
package com.lanvitix.rifa.printer_agent;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.rifa.classes.Betslip;
import com.lanvitix.rifa.classes.PrizeInfo;
import com.lanvitix.rifa.classes.RaffleInfo;

import java.util.ArrayList;

public class PrinterAgent {

    /**
     * Copied once when this class loads, so it keeps that first value until init copies it again.
     */
    public static boolean PrinterAvailable = com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable;

    public static void print(Context context, PrintDocument document) {
        // The context must be an Activity, or the cast throws ClassCastException.
        com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument((Activity) context, document);
    }

    public static PrintDocument printTicket(Context context, Betslip betslip, boolean withoutPrice) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.printRifaTicket(context, betslip, withoutPrice);
    }

    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> activeRaffles) {
        PrintDocument res = com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDocumentWithHeader();
        // With an empty raffle list the document holds only the header, this title and the two
        // dashed rules.
        res.addLine(context.getString(R.string.rifa) + " - " + context.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        res.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo r : activeRaffles)
            res.addLine(r.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        res.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        return res;
    }

    public static PrintDocument printPrizes(FragmentActivity activity, ArrayList<PrizeInfo> prizes) {
        PrintDocument res = com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDocumentWithHeader();
        res.addLine(activity.getString(R.string.rifa) + " - " + activity.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        res.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // A prize with Quantity 5 and Prize 100 becomes "5 dezenas - " followed by the currency
        // text from Globals.floatToCurrencyString(100); unlike the other lines, no alignment is
        // passed here.
        for (PrizeInfo prize : prizes) res.addLine(prize.Quantity + " dezenas - " + Globals.floatToCurrencyString(prize.Prize));
        res.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        return res;
    }

    public static void init(Context context) {
        com.lanvitix.jb_clube.printer_agent.PrinterAgent.init(context);
        // Re-copied after the shared init, so callers of this class see the flag that init
        // produced.
        PrinterAvailable = com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable;
    }
}
