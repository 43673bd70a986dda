package sunmi.paylib.adapter.bean;

/**
 * Master-key DES mode; the adapter sends its ordinal as the mode byte.
 */
public enum EPedDesModeSP {
}
