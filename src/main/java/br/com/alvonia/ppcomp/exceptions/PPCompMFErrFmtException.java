/*
 * Sets error code 101, listed as multimedia file format error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompMFErrFmtException extends PPCompException {

	public PPCompMFErrFmtException() {
		mErrorCode = 101;
		mErrorType = 8101;
	}
}
