/*
 * Sets error code 35, listed as data not found, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompDataNotFoundException extends PPCompException {

	public PPCompDataNotFoundException() {
		mErrorCode = 35;
		mErrorType = 8101;
	}
}
