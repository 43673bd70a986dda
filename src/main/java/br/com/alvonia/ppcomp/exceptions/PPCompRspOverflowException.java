package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 45, reply too long, to error type 8101.
 */
public class PPCompRspOverflowException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 45.
	 */
	public PPCompRspOverflowException() {
		mErrorCode = 45;
		mErrorType = 8101;
	}
}
