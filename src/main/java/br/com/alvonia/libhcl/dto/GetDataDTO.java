/*
 * Holds a tag from Tags, a byte array for its value, and a separate byte array for the value
 * length.
 */
package br.com.alvonia.libhcl.dto;

import br.com.alvonia.libhcl.enums.Tags;

public class GetDataDTO {

    public Tags uiTag;
    public byte[]   pbValue;
    public byte[]   pbValueLen;

    public GetDataDTO(){
    }

    public GetDataDTO(Tags uiTag, byte[] pbValue, byte[] pbValueLen){
        this.uiTag = uiTag;
        this.pbValue = pbValue;
        this.pbValueLen = pbValueLen;
    }
}
