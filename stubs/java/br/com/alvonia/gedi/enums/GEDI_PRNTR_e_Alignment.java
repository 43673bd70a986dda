// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.enums;

public enum GEDI_PRNTR_e_Alignment {
    LEFT, CENTER, RIGHT
}
