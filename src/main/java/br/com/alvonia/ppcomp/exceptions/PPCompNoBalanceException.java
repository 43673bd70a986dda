package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 72, purse balance too low, to error type 8101.
 */
public class PPCompNoBalanceException extends PPCompException {

	/**
	 * Sets the inherited fields directly; every instance carries code 72.
	 */
	public PPCompNoBalanceException() {
		mErrorCode = 72;
		mErrorType = 8101;
	}
}
