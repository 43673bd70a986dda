/*
 * Holder for the three hex fields REVFormat reads from a record.
 */
package br.com.alvonia.libhcl.Util;

public class REV {
    public byte[] pbRID = new byte[5];
    public byte[] pbCAPKIndex = new byte[1];
    public byte[] pbCerSerNum = new byte[3];
}
