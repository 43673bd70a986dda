package sunmi.paylib.adapter.bean;

/**
 * Result of a DUKPT operation: the output bytes and the KSN they were made under.
 */
public class SPDUKPTResult {
    /**
     * The arrays are kept as given. ksnSP stays null when it is never set, as with dukptCalcMac.
     */
    private byte[] resultSP;
    private byte[] ksnSP;

    public byte[] getResultSP() {
        return resultSP;
    }

    public void setResultSP(byte[] resultSP) {
        this.resultSP = resultSP;
    }

    public byte[] getKsnSP() {
        return ksnSP;
    }

    public void setKsnSP(byte[] ksnSP) {
        this.ksnSP = ksnSP;
    }
}
