package com.lanvitix.bgpdv.printer_agent.arny.textparser;

/** A column of a parsed line, holding its elements. */
public class PrinterTextParserColumn {
    private final PrinterTextParserLine textParserLine;

    /**
     * Each column keeps a link back to the line that holds it.
     */
    public PrinterTextParserColumn(PrinterTextParserLine textParserLine) {
        this.textParserLine = textParserLine;
    }

    public PrinterTextParserLine getLine() {
        return textParserLine;
    }
}
