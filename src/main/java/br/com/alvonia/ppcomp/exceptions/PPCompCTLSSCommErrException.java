/*
 * Sets error code 81, listed as contactless antenna-card communication error, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSCommErrException extends PPCompException {

	public PPCompCTLSSCommErrException() {
		mErrorCode = 81;
		mErrorType = 8101;
	}
}
