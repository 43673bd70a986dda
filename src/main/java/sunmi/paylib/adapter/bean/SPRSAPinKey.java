package sunmi.paylib.adapter.bean;

/**
 * The card's RSA public key and challenge for an enciphered offline PIN check.
 */
public class SPRSAPinKey {
    /**
     * The arrays are stored as passed and returned as they are, so changing one after construction
     * changes this key.
     */
    private final byte[] modulusSP;
    private final byte[] exponentSP;
    private final byte[] iccRandomSP;

    public SPRSAPinKey(byte[] modulusSP, byte[] exponentSP, byte[] iccRandomSP) {
        this.modulusSP = modulusSP;
        this.exponentSP = exponentSP;
        this.iccRandomSP = iccRandomSP;
    }

    public byte[] getModulusSP() {
        return modulusSP;
    }

    public byte[] getExponentSP() {
        return exponentSP;
    }

    public byte[] getIccRandomSP() {
        return iccRandomSP;
    }
}
