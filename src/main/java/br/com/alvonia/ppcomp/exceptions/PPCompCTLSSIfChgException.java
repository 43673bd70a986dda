/*
 * Sets error code 87, listed as contactless interface change, and error type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSIfChgException extends PPCompException {

	public PPCompCTLSSIfChgException() {
		mErrorCode = 87;
		mErrorType = 8100;
	}
}
