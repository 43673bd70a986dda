/*
 * Sets error code 17, listed as function unsupported by model, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompInvModelException extends PPCompException {

	public PPCompInvModelException() {
		mErrorCode = 17;
		mErrorType = 8101;
	}
}
