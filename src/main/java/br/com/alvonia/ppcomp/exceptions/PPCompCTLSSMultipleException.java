/*
 * Sets error code 80, listed as several contactless cards presented, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSMultipleException extends PPCompException {

	public PPCompCTLSSMultipleException() {
		mErrorCode = 80;
		mErrorType = 8100;
	}
}
