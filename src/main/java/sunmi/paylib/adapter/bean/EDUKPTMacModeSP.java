package sunmi.paylib.adapter.bean;

/**
 * DUKPT MAC mode; the adapter packs its ordinal into a MAC mode byte.
 */
public enum EDUKPTMacModeSP {
}
