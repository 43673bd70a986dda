package sunmi.paylib.adapter.bean;

/**
 * Master-key MAC mode; the adapter passes its ordinal as the MAC type.
 */
public enum EPedMacModeSP {
}
