package sunmi.paylib.adapter.bean;

/**
 * Block cipher chaining mode.
 */
public enum ECryptOptSP {
    /**
     * The ordinals match KeyOperationImp's type values: 0 ECB, 1 CBC, 2 OFB, 3 CFB.
     */
    ECB,
    CBC,
    OFB,
    CFB
}
