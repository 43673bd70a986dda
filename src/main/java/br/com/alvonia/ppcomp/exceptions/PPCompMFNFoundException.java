/*
 * Sets error code 100, listed as missing multimedia file, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompMFNFoundException extends PPCompException {

	public PPCompMFNFoundException() {
		mErrorCode = 100;
		mErrorType = 8101;
	}
}
