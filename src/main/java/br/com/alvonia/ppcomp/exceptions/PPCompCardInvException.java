/*
 * Sets error code 62, listed as invalid or unknown card type, type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardInvException extends PPCompException {

	public PPCompCardInvException() {
		mErrorCode = 62;
		mErrorType = 8101;
	}
}
