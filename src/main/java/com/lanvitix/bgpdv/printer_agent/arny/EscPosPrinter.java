/*
 * Pairs an ESC/POS command writer with the paper width and characters per line inherited from
 * EscPosPrinterSize, so one object supplies both.
 */
package com.lanvitix.bgpdv.printer_agent.arny;

/** An ESC/POS printer: its commands and its paper size. */
public class EscPosPrinter extends EscPosPrinterSize {
    private final EscPosPrinterCommands printer;

    public EscPosPrinter(EscPosPrinterCommands printer, int printerWidthPx, int printerNbrCharactersPerLine) {
        super(printerWidthPx, printerNbrCharactersPerLine);
        this.printer = printer;
    }

    public EscPosPrinterCommands getPrinterCommands() {
        return printer;
    }
}
