/*
 * Declares what a printer driver offers: document and text printing, start-up, availability, a tag
 * and closing.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;

public interface IPrinterDriver {
	
	void printDocument(Context context, PrintDocument document);

	void close();

	String getTag();

	boolean isAvailable();

	void start();

	boolean print(String text);

}
