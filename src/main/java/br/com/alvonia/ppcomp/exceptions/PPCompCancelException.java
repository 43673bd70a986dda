/*
 * Sets error code 13, listed as operator cancellation, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCancelException extends PPCompException {

	public PPCompCancelException() {
		mErrorCode = 13;
		mErrorType = 8101;
	}
}
