/*
 * Sets error code 14, listed as pinpad already open, and error type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompAlreadyOpenException extends PPCompException {

	public PPCompAlreadyOpenException() {
		mErrorCode = 14;
		mErrorType = 8100;
	}
}
