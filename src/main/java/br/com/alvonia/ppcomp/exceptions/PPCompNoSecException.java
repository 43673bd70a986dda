package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 3, secure communication not established, to error type 8101.
 */
public class PPCompNoSecException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 3.
	 */
	public PPCompNoSecException() {
		mErrorCode = 3;
		mErrorType = 8101;
	}
}
