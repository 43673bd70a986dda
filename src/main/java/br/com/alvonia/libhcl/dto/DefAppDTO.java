package br.com.alvonia.libhcl.dto;

public class DefAppDTO {

    /**
     * Fields are public and unchecked; iAID_Len is not derived from pbAID.length and must be kept
     * in step by the caller.
     */
    public int iRef;       /*! Reference used to identify data set (array index)           */
    public int iAID_Len;  /*! Length of the field pbAID                                   */
    public byte[] pbAID;   /*! Contains a length & value pair of the data field            */
    public int iRefData;  /*! Reference of the associated data set                        */
    public byte bKernel;

    public DefAppDTO(){

    }

    /**
     * Arrays are stored by reference; no validation of iRef or iAID_Len happens here.
     */
    public DefAppDTO(int iRef, int iAID_Len, byte[] pbAID, int iRefData, byte bKernel){
        this.iRef = iRef;
        this.iAID_Len = iAID_Len;
        this.pbAID = pbAID;
        this.iRefData = iRefData;
        this.bKernel = bKernel;
    }
}
