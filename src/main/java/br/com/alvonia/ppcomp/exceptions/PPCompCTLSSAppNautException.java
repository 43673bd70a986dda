/*
 * Sets error code 85, listed as unusable selected application, and error type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSAppNautException extends PPCompException {

	public PPCompCTLSSAppNautException() {
		mErrorCode = 85;
		mErrorType = 8100;
	}
}
