/*
 * Sets error code 61, listed as pinpad-to-chip communication error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrCardException extends PPCompException {

	public PPCompErrCardException() {
		mErrorCode = 61;
		mErrorType = 8101;
	}
}
