/*
 * Sets error code 60, listed as mute card or missing chip, type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompDumbCardException extends PPCompException {

	public PPCompDumbCardException() {
		mErrorCode = 60;
		mErrorType = 8101;
	}
}
