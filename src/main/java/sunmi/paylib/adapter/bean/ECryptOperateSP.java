package sunmi.paylib.adapter.bean;

/**
 * Direction of a master-key AES operation.
 */
public enum ECryptOperateSP {
    /**
     * ENCRYPT has ordinal 0 and DECRYPT has ordinal 1.
     */
    ENCRYPT,
    DECRYPT
}
