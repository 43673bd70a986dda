// Stand-in for the Datecs printer SDK's PrinterInformation (com.datecs.api.printer): the callers
// only keep it, so it holds nothing.
package com.datecs.api.printer;

public class PrinterInformation {
}
