package sunmi.paylib.adapter.exception;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

/**
 * A PED adapter failure, carrying the pay service's error code (negative) in its message.
 */
public class SPPedException extends Exception {

    /**
     * Used for raw service answers from KeyImp.check; the message shows the number alone.
     */
    public SPPedException(int code) {
        super("PED error " + code);
    }

    /**
     * The message adds the enum name after the code.
     */
    public SPPedException(AidlErrorCode error) {
        super("PED error " + error.getCode() + " (" + error.name() + ")");
    }
}
