package sunmi.paylib.adapter.bean;

/**
 * DUKPT PIN block format; each _INC form steps the KSN first.
 */
public enum EDUKPTPinModeSP {
    /**
     * Each format has an even ordinal, with its _INC form directly after it.
     */
    ISO9564_0,
    ISO9564_0_INC,
    ISO9564_1,
    ISO9564_1_INC,
    ISO9564_2,
    ISO9564_2_INC,
    HKEPS,
    HKEPS_INC
}
