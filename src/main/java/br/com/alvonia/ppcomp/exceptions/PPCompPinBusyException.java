package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 44, PIN capture unavailable, to error type 8101.
 */
public class PPCompPinBusyException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 44.
	 */
	public PPCompPinBusyException() {
		mErrorCode = 44;
		mErrorType = 8101;
	}
}
