/*
 * Sets error code 40, listed as pinpad internal error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompIntErrException extends PPCompException {

	public PPCompIntErrException() {
		mErrorCode = 40;
		mErrorType = 8101;
	}
}
