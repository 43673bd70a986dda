/*
 * Sets error code 77, listed as invalid transaction amount, and error type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompInvAmountException extends PPCompException {

	public PPCompInvAmountException() {
		mErrorCode = 77;
		mErrorType = 8100;
	}
}
