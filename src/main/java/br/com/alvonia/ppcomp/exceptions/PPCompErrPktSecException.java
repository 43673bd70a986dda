/*
 * Sets error code 9, listed as secure packet error, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrPktSecException extends PPCompException {

	public PPCompErrPktSecException() {
		mErrorCode = 9;
		mErrorType = 8101;
	}
}
