package com.lanvitix.jb_clube.printer_agent;

import java.util.ArrayList;
import java.util.List;

/**
 * A document for the printer drivers: an ordered list of lines, each holding a String, a Bitmap,
 * a QRCodeData or a PrintDocumentDivider.
 */
public class PrintDocument {
    public List<PrintDocumentLine> Lines = new ArrayList<>();

    public PrintDocument() {
    }

    public void addLine(String text) {
        addLine(text, PrintDocumentLine.TEXT_ALIGN.LEFT);
    }

    /**
     * content may be any of the line kinds; it gets normal size and no bold.
     */
    public void addLine(Object content, PrintDocumentLine.TEXT_ALIGN alignment) {
        addLine(content, alignment, PrintDocumentLine.TEXT_SIZE.NORMAL, false);
    }

    public void addLine(String text, PrintDocumentLine.TEXT_ALIGN alignment, PrintDocumentLine.TEXT_SIZE size) {
        addLine(text, alignment, size, false);
    }

    public void addLine(String text, PrintDocumentLine.TEXT_ALIGN alignment, PrintDocumentLine.TEXT_SIZE size, boolean bold) {
        // The cast selects the private Object overload; without it this call would resolve to
        // itself and recurse forever.
        addLine((Object) text, alignment, size, bold);
    }

    private void addLine(Object content, PrintDocumentLine.TEXT_ALIGN alignment, PrintDocumentLine.TEXT_SIZE size, boolean bold) {
        Lines.add(new PrintDocumentLine(content, alignment, size, bold));
    }

    /** Adds a separator line; each driver draws it its own way. */
    public void addDivider() {
        addLine(new PrintDocumentDivider(), PrintDocumentLine.TEXT_ALIGN.CENTER);
    }
}
