/*
 * Sets error code 70, listed as no application for conditions, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardAppNavException extends PPCompException {

	public PPCompCardAppNavException() {
		mErrorCode = 70;
		mErrorType = 8100;
	}
}
