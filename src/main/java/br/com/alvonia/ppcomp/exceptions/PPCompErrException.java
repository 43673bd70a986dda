/*
 * Sets error code 1000, listed as pinpad 'ERR' reply, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrException extends PPCompException {

	public PPCompErrException() {
		mErrorCode = 1000;
		mErrorType = 8101;
	}
}
