/*
 * Bundles a result byte array with a CVM status byte array.
 */
package br.com.alvonia.libhcl.dto;

public class GetResultDTO {

    public byte[]   piResult;
    public byte[]   piCVMStat;

    public GetResultDTO(byte[] piResult, byte[] piCVMStat){
        this.piResult = piResult;
        this.piCVMStat = piCVMStat;
    }
}
