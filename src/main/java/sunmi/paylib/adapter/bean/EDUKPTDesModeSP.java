package sunmi.paylib.adapter.bean;

/**
 * DUKPT DES operation: chaining mode and direction.
 */
public enum EDUKPTDesModeSP {
    /**
     * Ordinals are ECB_DECRYPTION 0, ECB_ENCRYPTION 1, CBC_DECRYPTION 2, CBC_ENCRYPTION 3.
     */
    ECB_DECRYPTION,
    ECB_ENCRYPTION,
    CBC_DECRYPTION,
    CBC_ENCRYPTION
}
