/*
 * Reads three consecutive hex fields from characters 8 to 26 of a record into a REV; shorter
 * strings make substring throw.
 */
package br.com.alvonia.libhcl.Util;

import br.com.alvonia.libhcl.Utils;

public class REVFormat{

    public  REV getFormatedREV(String rev){
        REV ret = new REV();
        ret.pbRID = Utils.hexStringToByteArray(rev.substring(8, 18));
        ret.pbCAPKIndex = Utils.hexStringToByteArray(rev.substring(18, 20));
        ret.pbCerSerNum = Utils.hexStringToByteArray(rev.substring(20, 26));

        return ret;
    }

}
