/*
 * Groups an ATR character buffer, a buffer length and a short array for the ATR length, all as
 * public fields.
 */
package br.com.alvonia.libhcl.dto;

public class ActivateDTO {

    public char []  pbATR;
    public short    uiBuffLen;
    public short[]  piATRLen;

    public ActivateDTO() {
    }

    public ActivateDTO(char[] pbATR, short uiBuffLen, short[] piATRLen) {
        this.pbATR = pbATR;
        this.uiBuffLen = uiBuffLen;
        this.piATRLen = piATRLen;
    }
}
