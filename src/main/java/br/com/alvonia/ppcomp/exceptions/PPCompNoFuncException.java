package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 18, function not in the library, to error type 8101.
 */
public class PPCompNoFuncException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 18.
	 */
	public PPCompNoFuncException() {
		mErrorCode = 18;
		mErrorType = 8101;
	}
}
