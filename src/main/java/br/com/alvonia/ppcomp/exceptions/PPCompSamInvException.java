package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 52, invalid SAM, to error type 8101.
 */
public class PPCompSamInvException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 52.
	 */
	public PPCompSamInvException() {
		mErrorCode = 52;
		mErrorType = 8101;
	}
}
