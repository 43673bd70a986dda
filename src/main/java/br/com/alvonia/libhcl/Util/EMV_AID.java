/*
 * Holds the parameters of one application record as byte arrays, preallocated so a fresh instance
 * can be read without null checks. getFormatedAID replaces most of them with arrays decoded from
 * the record.
 */
package br.com.alvonia.libhcl.Util;

public class EMV_AID{
    public byte[] pbAppVerNum = new byte[2];
    public byte[] pbTerCouCod = new byte[3];
    public byte[] pbTraCurCod = new byte[3];
    public byte[] pbTraCurExp = new byte[1];
    public byte[] pbMerIde = new byte[15];
    public byte[] pbMerCatCod = new byte[4];
    public byte[] pbTerIde = new byte[8];
    public byte[] pbTerCap = new byte[3];
    public byte[] pbAddTerCap = new byte[5];
    public byte[] pbTerTyp = new byte[2];
    public byte[] pbTerActCodDef = new byte[5];
    public byte[] pbTerActCodDen = new byte[5];
    public byte[] pbTerActCodOnl = new byte[5];
    public byte[] pbTerFloLim = new byte[4];
    public byte[] pbTraCatCod = new byte[1];
    public byte[] pbTraZerVal = new byte[1];
    public byte[] pbCapTraTer = new byte[1];
    public byte[] pbTerCtlTraLim = new byte[4];
    public byte[] pbTerCtlFloLim = new byte[4];
    public byte[] pbTerCvmReqLim = new byte[4];
    public byte[] pbPayPasMagStrAppVerNum = new byte[2];
    public byte[] notUsed = new byte[1];
    public byte[] pbTDOL = new byte[20];
    public byte[] pbDDOL = new byte[8];
    public byte[] pbAIDPriSel = new byte[1];
    public byte[] pbFutUse1 = new byte[22];
    public byte[] pbPayWavTTQ = new byte[1];
    public byte[] pbFutUse2 = new byte[8];


    /**
     * The three action codes are filled only from records of at least 314 characters, and the next
     * five fields only from records of at least 340. Otherwise those five take values derived from
     * the contact fields or fixed characters.
     */
    public byte[] pbTerActCodDefCtl = new byte[5];
    public byte[] pbTerActCodDenCtl = new byte[5];
    public byte[] pbTerActCodOnlCtl = new byte[5];
    public byte[] pbTerCapCtl = new byte[3];
    public byte[] pbSupVerPor = new byte[1];
    public byte[] pbAddTerCapCtl = new byte[5];
    public byte[] pbTerCtlTraLimMob = new byte[4];
    public byte[] pbSupProIssScrCtl = new byte[1];
}
