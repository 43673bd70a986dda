/*
 * Sets error code 82, listed as card invalidated during selection, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSInvalidatException extends PPCompException {

	public PPCompCTLSSInvalidatException() {
		mErrorCode = 82;
		mErrorType = 8101;
	}
}
