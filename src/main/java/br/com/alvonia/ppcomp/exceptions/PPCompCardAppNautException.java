/*
 * Sets error code 71, listed as no compatible EMV application, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardAppNautException extends PPCompException {

	public PPCompCardAppNautException() {
		mErrorCode = 71;
		mErrorType = 8100;
	}
}
