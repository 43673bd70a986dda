/*
 * Sets error code 76, listed as EMV error allowing stripe fallback, type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrFallbackException extends PPCompException {

	public PPCompErrFallbackException() {
		mErrorCode = 76;
		mErrorType = 8100;
	}
}
