package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 50, SAM error, to error type 8101.
 */
public class PPCompSamErrException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 50.
	 */
	public PPCompSamErrException() {
		mErrorCode = 50;
		mErrorType = 8101;
	}
}
