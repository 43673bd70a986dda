/*
 * Binds a text parser to one EscPosPrinter, so its lines and columns can reach the printer's size
 * and commands through getPrinter.
 */
package com.lanvitix.bgpdv.printer_agent.arny.textparser;

import com.lanvitix.bgpdv.printer_agent.arny.EscPosPrinter;

/** Parses formatted text for one printer. */
public class PrinterTextParser {
    private final EscPosPrinter printer;

    public PrinterTextParser(EscPosPrinter printer) {
        this.printer = printer;
    }

    public EscPosPrinter getPrinter() {
        return printer;
    }
}
