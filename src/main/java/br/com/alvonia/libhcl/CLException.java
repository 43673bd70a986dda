/*
 * Checked exception carrying the Error value that made a contactless library call fail.
 */
package br.com.alvonia.libhcl;

import br.com.alvonia.libhcl.enums.Error;

public class CLException extends Exception {
    public Error error;

    public CLException(Error error){
        this.error = error;
    }

    public Error getError(){
        return error;
    }

}
