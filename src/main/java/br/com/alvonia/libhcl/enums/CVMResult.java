/*
 * Lists CVM outcomes, each keyed by a one-element int array, and maps such an array back to its
 * constant.
 */
package br.com.alvonia.libhcl.enums;

import java.util.Arrays;

public enum CVMResult {

    CL_CVMRES_NONE(new int[] { 0x00 }),                                   /**<  No CVM condition */
    CL_CVMRES_ONLINEPIN(new int[] { 0x02 }),                              /**<  Online PIN */
    CL_CVMRES_SIGNATURE(new int[] { 0x03 }),                              /**<  Signature */
    CL_CVMRES_ONLPINSIGN(new int[] { 0x05 }),                             /**<  Online PIN + signature */
    CL_CVMRES_MOBDEV(new int[] { 0x06 });                                 /**<  Mobile Device */

    public final int[] VALUE;

    private CVMResult(int[] VALUE) {
        this.VALUE = VALUE;
    }

    public int[] getValue() {
        return VALUE;
    }

    /**
     * Matches by array contents through Arrays.equals, so a new array {0x03} gives
     * CL_CVMRES_SIGNATURE; an unmatched array such as {0x01}, or null, gives null.
     */
    static public CVMResult valueOf(int[] value) {

        for (CVMResult param : CVMResult.values())
            if (Arrays.equals(param.getValue(), value)) {
                return param;
            }
        return null;
    }
}
