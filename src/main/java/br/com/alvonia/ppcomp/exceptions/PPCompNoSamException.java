package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 51, SAM absent, to error type 8101.
 */
public class PPCompNoSamException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 51.
	 */
	public PPCompNoSamException() {
		mErrorCode = 51;
		mErrorType = 8101;
	}
}
