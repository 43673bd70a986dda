/*
 * Sets error code 67, listed as card invalidated, and error type 8100 on construction.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardInvalidatException extends PPCompException {

	public PPCompCardInvalidatException() {
		mErrorCode = 67;
		mErrorType = 8100;
	}
}
