// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.exceptions;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;

public class GediException extends Exception {
    private final int errorCode;

    public GediException(GEDI_e_Ret ret) {
        this(ret.getValue(), ret.name(), null);
    }

    public GediException(GEDI_e_Ret ret, String message) {
        this(ret.getValue(), message, null);
    }

    public GediException(GEDI_e_Ret ret, String message, Throwable cause) {
        this(ret.getValue(), message, cause);
    }

    public GediException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
