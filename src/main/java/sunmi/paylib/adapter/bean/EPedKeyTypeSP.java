package sunmi.paylib.adapter.bean;

/**
 * Key types of the PED; ordinals above 8 are stored as AES keys by writeKeySP.
 */
public enum EPedKeyTypeSP {
    /**
     * AES_TMK (ordinal 9) is the first type above 8. TAESK, AES_TIK and AES_TLK are not above 8.
     */
    TLK,
    TMK,
    TPK,
    TAK,
    TDK,
    TIK,
    TAESK,
    AES_TIK,
    AES_TLK,
    AES_TMK,
    AES_TPK,
    AES_TAK,
    AES_TCHDK
}
