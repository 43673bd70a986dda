package com.lanvitix.bgpdv.printer_agent.arny.exceptions;

/** Text that the printer's character set cannot encode. */
public class EscPosEncodingException extends Exception {
    /**
     * A checked exception, so callers must catch or declare it.
     */
    public EscPosEncodingException(String message) {
        super(message);
    }
}
