/*
 * Sets error code 11, listed as invalid parameter, and error type 8101 when constructed.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompInvParamException extends PPCompException {

	public PPCompInvParamException() {
		mErrorCode = 11;
		mErrorType = 8101;
	}
}
