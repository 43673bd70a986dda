/*
 * Sets error code 78, listed as too many candidate AIDs, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompErrMaxAidException extends PPCompException {

	public PPCompErrMaxAidException() {
		mErrorCode = 78;
		mErrorType = 8101;
	}
}
