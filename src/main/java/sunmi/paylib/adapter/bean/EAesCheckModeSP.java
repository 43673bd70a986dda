package sunmi.paylib.adapter.bean;

/**
 * Check-value modes accepted when an AES key is written.
 */
public enum EAesCheckModeSP {
    /**
     * These are ECheckModeSP's names without KCV_ENCRYPT_FIX_DATA, so the last ordinal differs
     * between the two enums.
     */
    KCV_NONE,
    KCV_ENCRYPT_0,
    KCV_MAC_INPUT_DATA
}
