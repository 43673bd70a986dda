package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 33, malformed pinpad reply, to error type 8101.
 */
public class PPCompRspErrException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 33.
	 */
	public PPCompRspErrException() {
		mErrorCode = 33;
		mErrorType = 8101;
	}
}
