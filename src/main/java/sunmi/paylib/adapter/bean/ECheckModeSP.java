package sunmi.paylib.adapter.bean;

/**
 * How a written key's check value is computed.
 */
public enum ECheckModeSP {
    KCV_NONE,
    KCV_ENCRYPT_0,
    /**
     * This mode exists only here; EAesCheckModeSP has no fixed-data mode.
     */
    KCV_ENCRYPT_FIX_DATA,
    KCV_MAC_INPUT_DATA
}
