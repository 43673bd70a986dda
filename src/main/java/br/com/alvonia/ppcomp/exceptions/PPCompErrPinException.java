/*
 * Sets error code 42, listed as PIN capture error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrPinException extends PPCompException {

	public PPCompErrPinException() {
		mErrorCode = 42;
		mErrorType = 8101;
	}
}
