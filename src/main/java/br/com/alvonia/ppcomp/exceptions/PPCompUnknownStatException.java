package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 32, unknown pinpad status, to error type 8101.
 */
public class PPCompUnknownStatException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 32.
	 */
	public PPCompUnknownStatException() {
		mErrorCode = 32;
		mErrorType = 8101;
	}
}
