package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 75, invalid currency, to error type 8101.
 */
public class PPCompVCInvCurrException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 75.
	 */
	public PPCompVCInvCurrException() {
		mErrorCode = 75;
		mErrorType = 8101;
	}
}
