/*
 * Sets error code 31, listed as pinpad disconnected or serial fault, type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCommErrException extends PPCompException {

	public PPCompCommErrException() {
		mErrorCode = 31;
		mErrorType = 8101;
	}
}
