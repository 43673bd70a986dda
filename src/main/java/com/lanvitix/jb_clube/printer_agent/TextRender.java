/*
 * Turns a PrintDocument into plain text for a row width of cols characters, placing each String
 * line left, centered or right by adding leading spaces. Lines whose content is not a String are
 * skipped, and each rendered line ends with a newline.
 */
package com.lanvitix.jb_clube.printer_agent;

public class TextRender {

    public static String printDocument(PrintDocument printDocument, int cols) {
        StringBuilder sb = new StringBuilder();
        for(PrintDocumentLine line : printDocument.Lines) {
            if (line.Content instanceof String) {
                switch (line.Alignment) {
                    case LEFT:
                        sb.append(line.Content);
                        sb.append("\n");
                        break;
                    case CENTER:
                        sb.append(centerPadding((String) line.Content, " ", cols));
                        sb.append("\n");
                        break;
                    case RIGHT:
                        sb.append(leftPadding((String) line.Content, " ", cols));
                        sb.append("\n");
                        break;
                }
            }
        }
        return sb.toString();
    }

    private static String leftPadding(String string, String ch, int len) {
        StringBuilder sb = new StringBuilder();
        // Pads to the full width: with cols 32 and "abc" it adds 29 spaces. Text at or over the
        // width gets no padding and is not cut.
        for (int i = 0; i < len - string.length(); i++) {
            sb.append(ch);
        }
        sb.append(string);
        return sb.toString();
    }

    private static String centerPadding(String string, String ch, int len) {
        StringBuilder sb = new StringBuilder();
        // Uses integer halves: width 32 and a 5-character string give 16 - 2 = 14 spaces. No
        // trailing spaces are added.
        for (int i = 0; i < len / 2 - string.length() / 2; i++) {
            sb.append(ch);
        }
        sb.append(string);
        return sb.toString();
    }
}
