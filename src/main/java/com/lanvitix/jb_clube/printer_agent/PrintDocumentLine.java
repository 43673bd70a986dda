package com.lanvitix.jb_clube.printer_agent;

/**
 * One line of a PrintDocument: its content (String, Bitmap, QRCodeData or PrintDocumentDivider),
 * alignment, text size and weight.
 */
public class PrintDocumentLine {
    public enum TEXT_ALIGN { LEFT, CENTER, RIGHT }

    public enum TEXT_SIZE { SMALL, NORMAL, LARGE, XLARGE }

    /**
     * Drivers choose how to print it by its runtime type: String, Bitmap, QRCodeData or
     * PrintDocumentDivider.
     */
    public Object Content;
    public TEXT_ALIGN Alignment;
    public TEXT_SIZE Size;
    public boolean Bold;

    public PrintDocumentLine(Object content, TEXT_ALIGN alignment, TEXT_SIZE size, boolean bold) {
        Content = content;
        Alignment = alignment;
        Size = size;
        Bold = bold;
    }
}
