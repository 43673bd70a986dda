/*
 * Sets error code 16, listed as library internal execution error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompExecErrorException extends PPCompException {

	public PPCompExecErrorException() {
		mErrorCode = 16;
		mErrorType = 8101;
	}
}
