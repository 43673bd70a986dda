package sunmi.paylib.adapter.bean;

/**
 * Master-key PIN block format.
 */
public enum EPinBlockModeSP {
    /**
     * There is no ISO9564_2 here, so the ordinals differ from EDUKPTPinModeSP.
     */
    ISO9564_0,
    ISO9564_1,
    ISO9564_3,
    HKEPS
}
