/*
 * Holder for a parsed key: the separate fields plus CAPK, a packed 612-byte buffer whose used
 * length is CAPKLen.
 */
package br.com.alvonia.libhcl.Util;

public class CAPK {
    public byte[] CAPK = new byte[612];
    public byte[] pbRID;
    public byte[] pbCAPKIdx;
    public byte[] pbCAPKMod;
    public int pbCAPKModTam;
    public byte[] pbCAPKExp;
    public int pbCAPKExpTam;
    public byte[] pbCAPKCheckSum;
    public byte[] pbCheckSumStt;
    public byte[] pbReserved;
    public int CAPKLen;
}
