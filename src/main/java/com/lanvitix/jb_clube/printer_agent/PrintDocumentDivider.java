package com.lanvitix.jb_clube.printer_agent;

/** Content of a separator line in a PrintDocument. */
public class PrintDocumentDivider {
}
