package br.com.alvonia.libhcl.dto;

import br.com.alvonia.libhcl.enums.Tags;

public class DefDataDTO {

    /**
     * Fields are public and unchecked; iLen is not taken from pbValue, so both must be set
     * together.
     */
    public int iId;      /*! Reference used to identify data set (array index)               */
    public Tags uiTag;       /*! Tag of the parameter or data field                              */
    public int iLen;       /*! Length of the field pbValue                                     */
    public byte [] pbValue;   /*! Contains a length & value pair of the data field                */
    public DefDataDTO(){
    }

    /**
     * uiTag may be null, and pbValue is stored by reference without a length check against iLen.
     */
    public DefDataDTO(int iId, Tags uiTag, int iLen, byte[] pbValue){
        this.iId = iId;
        this.uiTag = uiTag;
        this.iLen = iLen;
        this.pbValue = pbValue;
    }
}
