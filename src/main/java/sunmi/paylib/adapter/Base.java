package sunmi.paylib.adapter;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

import sunmi.paylib.adapter.exception.SPPedException;

/**
 * Common state of the adapters: whether init() has run.
 */
public class Base {
    /**
     * Subclasses set this once initialised; this class never resets it.
     */
    protected boolean isInit = false;

    /** Throws ERROR_NOT_INIT until the adapter has been initialised. */
    protected void checkInit() throws SPPedException {
        if (!isInit) {
            throw new SPPedException(AidlErrorCode.ERROR_NOT_INIT);
        }
    }
}
