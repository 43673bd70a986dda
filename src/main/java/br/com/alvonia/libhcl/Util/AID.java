/*
 * Plain holder for one parsed application record; AIDFormat.getFormatedAID fills it and the
 * AIDFormat builders read it.
 */
package br.com.alvonia.libhcl.Util;

public class AID {
    public int iRefData;
    public int iRef;
    public EMV_AID emv = new EMV_AID();
    public int iAIDRegisterLen;
    public int iAID_Len;
    public byte[] pbAID;
    public byte[] pbApplicationType;
    public byte[] pbLabel;
    public byte[] pbAppStaEMV;
    public byte bKernel;
}
