package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 1, processing, to error type 8101.
 */
public class PPCompProcessingException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 1.
	 */
	public PPCompProcessingException() {
		mErrorCode = 1;
		mErrorType = 8101;
	}
}
