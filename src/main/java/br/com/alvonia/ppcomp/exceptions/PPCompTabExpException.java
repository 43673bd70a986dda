package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 20, tables expired, to error type 8101.
 */
public class PPCompTabExpException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 20.
	 */
	public PPCompTabExpException() {
		mErrorCode = 20;
		mErrorType = 8101;
	}
}
