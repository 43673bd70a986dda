// Stand-in for the Sunmi pay SDK's error codes (com.sunmi.pay.hardware.aidl.AidlErrorCode). The
// numbers are this stand-in's own; callers only compare and pass them on.
package com.sunmi.pay.hardware.aidl;

public enum AidlErrorCode {
    ERROR_PARAM(-1),
    ERROR_REMOTE(-2),
    ERROR_NOT_SUPPORT(-3),
    ERROR_KEY_INDEX(-4),
    ERROR_KEY_NOT_EXIST(-5),
    ERROR_KCV(-6),
    ERROR_INPUT_PIN(-10),
    ERROR_INPUT_CANCEL(-11),
    ERROR_INPUT_TIMEOUT(-12),
    ERROR_NOT_INIT(-13);

    private final int code;

    AidlErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
