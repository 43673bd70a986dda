package com.lanvitix.bgpdv.printer_agent.arny.textparser;

import com.lanvitix.bgpdv.printer_agent.arny.EscPosPrinterCommands;
import com.lanvitix.bgpdv.printer_agent.arny.exceptions.EscPosEncodingException;

/** An element of a parsed line (text or image) that knows its width and prints itself. */
public interface IPrinterTextParserElement {
    /** Width in printer character columns. */
    int length() throws EscPosEncodingException;

    /**
     * Returns an element so calls can be chained; the printer is passed in, not kept.
     */
    IPrinterTextParserElement print(EscPosPrinterCommands printerDevice) throws EscPosEncodingException;
}
