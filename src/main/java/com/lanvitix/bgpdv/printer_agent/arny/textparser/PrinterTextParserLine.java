/*
 * Links a parsed line back to its parser, so a column reaches the printer through getLine,
 * getTextParser and getPrinter.
 */
package com.lanvitix.bgpdv.printer_agent.arny.textparser;

/** A line of parsed text. */
public class PrinterTextParserLine {
    private final PrinterTextParser textParser;

    public PrinterTextParserLine(PrinterTextParser textParser) {
        this.textParser = textParser;
    }

    public PrinterTextParser getTextParser() {
        return textParser;
    }
}
