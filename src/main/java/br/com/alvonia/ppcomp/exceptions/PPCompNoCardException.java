package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 43, no chip card, to error type 8101.
 */
public class PPCompNoCardException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 43.
	 */
	public PPCompNoCardException() {
		mErrorCode = 43;
		mErrorType = 8101;
	}
}
