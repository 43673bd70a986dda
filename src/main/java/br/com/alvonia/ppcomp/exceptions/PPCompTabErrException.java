package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 21, table write error, to error type 8101.
 */
public class PPCompTabErrException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 21.
	 */
	public PPCompTabErrException() {
		mErrorCode = 21;
		mErrorType = 8101;
	}
}
