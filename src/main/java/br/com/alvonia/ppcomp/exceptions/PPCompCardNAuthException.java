/*
 * Sets error code 64, listed as card not authenticated by SAM, type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardNAuthException extends PPCompException {

	public PPCompCardNAuthException() {
		mErrorCode = 64;
		mErrorType = 8101;
	}
}
