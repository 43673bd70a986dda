/*
 * Sets error code 19 and error type 8101 on the inherited fields when constructed.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrMandatException extends PPCompException {

	public PPCompErrMandatException() {
		mErrorCode = 19;
		mErrorType = 8101;
	}
}
