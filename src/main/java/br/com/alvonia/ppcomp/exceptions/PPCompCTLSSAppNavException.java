/*
 * Sets error code 84, listed as no AID found, and error type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSAppNavException extends PPCompException {

	public PPCompCTLSSAppNavException() {
		mErrorCode = 84;
		mErrorType = 8100;
	}
}
