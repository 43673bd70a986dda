/*
 * Sets error code 65, listed as expired TIBC v1 card, and type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardExpiredException extends PPCompException {

	public PPCompCardExpiredException() {
		mErrorCode = 65;
		mErrorType = 8100;
	}
}
