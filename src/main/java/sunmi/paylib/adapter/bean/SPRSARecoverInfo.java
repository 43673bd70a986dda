package sunmi.paylib.adapter.bean;

/**
 * Output of an RSA computation in the PED.
 */
public class SPRSARecoverInfo {
    private final byte[] dataSP;

    /**
     * rsaCalculate passes only as many bytes as the service reported.
     */
    public SPRSARecoverInfo(byte[] dataSP) {
        this.dataSP = dataSP;
    }

    public byte[] getDataSP() {
        return dataSP;
    }
}
