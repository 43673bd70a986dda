// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.enums;

/** Values match br.com.alvonia.gpos.constants, which GPOS translates by int value. */
public enum GEDI_KMS_e_KEYPURPOSE {
    PIN(0), DATA(1);

    private final int value;

    GEDI_KMS_e_KEYPURPOSE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GEDI_KMS_e_KEYPURPOSE valueOf(int value) {
        for (GEDI_KMS_e_KEYPURPOSE e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("GEDI_KMS_e_KEYPURPOSE: " + value);
    }
}
