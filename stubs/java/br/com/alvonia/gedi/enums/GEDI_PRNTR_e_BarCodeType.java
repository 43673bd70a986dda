// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.enums;

public enum GEDI_PRNTR_e_BarCodeType {
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE, PDF_417,
    QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION
}
