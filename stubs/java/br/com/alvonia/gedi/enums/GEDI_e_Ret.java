// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.enums;

/** Return codes; the values follow the status codes Prntr.Status maps to them (1, 6). */
public enum GEDI_e_Ret {
    INVALID_PARAMETER(1),
    PRNTR_ERROR(6);

    private final int value;

    GEDI_e_Ret(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
