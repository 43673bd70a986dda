/*
 * Sets error code 41, listed as magnetic card read error, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompMCDataErrException extends PPCompException {

	public PPCompMCDataErrException() {
		mErrorCode = 41;
		mErrorType = 8100;
	}
}
