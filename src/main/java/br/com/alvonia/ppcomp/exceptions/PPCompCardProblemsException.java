/*
 * Sets error code 68, listed as card with problems, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardProblemsException extends PPCompException {

	public PPCompCardProblemsException() {
		mErrorCode = 68;
		mErrorType = 8101;
	}
}
