/*
 * Sets error code 102, listed as multimedia load error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompMFErrException extends PPCompException {

	public PPCompMFErrException() {
		mErrorCode = 102;
		mErrorType = 8101;
	}
}
