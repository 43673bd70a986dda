package sunmi.paylib.adapter.bean;

/**
 * An RSA key as written to or read from the PED: modulus and exponent, unsigned big-endian.
 */
public class SPRSAKeyInfo {
    /**
     * The arrays are kept as passed. readRSAKeySP passes null for a key missing from the bundle.
     */
    private final byte[] modulusSP;
    private final byte[] exponentSP;

    public SPRSAKeyInfo(byte[] modulusSP, byte[] exponentSP) {
        this.modulusSP = modulusSP;
        this.exponentSP = exponentSP;
    }

    public byte[] getModulusSP() {
        return modulusSP;
    }

    public byte[] getExponentSP() {
        return exponentSP;
    }
}
