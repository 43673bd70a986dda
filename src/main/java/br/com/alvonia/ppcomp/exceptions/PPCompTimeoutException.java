package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 12, operation timeout, to error type 8101.
 */
public class PPCompTimeoutException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 12.
	 */
	public PPCompTimeoutException() {
		mErrorCode = 12;
		mErrorType = 8101;
	}
}
