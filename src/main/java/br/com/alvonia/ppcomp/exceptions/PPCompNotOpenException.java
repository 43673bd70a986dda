package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 15, pinpad not open, to error type 8101.
 */
public class PPCompNotOpenException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 15.
	 */
	public PPCompNotOpenException() {
		mErrorCode = 15;
		mErrorType = 8101;
	}
}
