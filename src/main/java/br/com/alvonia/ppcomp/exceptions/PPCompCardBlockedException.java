/*
 * Sets error code 79, listed as card blocked, and error type 8101 when constructed.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardBlockedException extends PPCompException {

	public PPCompCardBlockedException() {
		mErrorCode = 79;
		mErrorType = 8101;
	}
}
