/*
 * Sets error code 10, listed as call needing prior operations, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompInvCallException extends PPCompException {

	public PPCompInvCallException() {
		mErrorCode = 10;
		mErrorType = 8101;
	}
}
