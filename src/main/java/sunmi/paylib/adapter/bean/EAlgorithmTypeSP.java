package sunmi.paylib.adapter.bean;

/**
 * Algorithm of an AES DUKPT call (not read by the adapter).
 */
public enum EAlgorithmTypeSP {
}
