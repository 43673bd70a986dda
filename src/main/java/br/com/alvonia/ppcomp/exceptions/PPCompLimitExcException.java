/*
 * Sets error code 73, listed as purse operation limit exceeded, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompLimitExcException extends PPCompException {

	public PPCompLimitExcException() {
		mErrorCode = 73;
		mErrorType = 8100;
	}
}
