/*
 * Holds one APDU exchange as public fields: the command length and data, the largest response
 * length allowed, and the response length and data.
 */
package br.com.alvonia.libhcl.dto;

public class APDUDTO {

    public short iCmdLen;
    public char[] pbCmdData;

    public short iMaxRspLen;
    public short piRspLen;
    public char[] pbRspData;

    public APDUDTO(){
    }

    public APDUDTO(short iCmdLen, char[] pbCmdData, short iMaxRspLen, short piRspLen, char[] pbRspData){
        this.iCmdLen = iCmdLen;
        this.pbCmdData = pbCmdData;
        this.iMaxRspLen = iMaxRspLen;
        this.piRspLen = piRspLen;
        this.pbRspData = pbRspData;
    }

}
