/*
 * Sets error code 83, listed as card problems ending transaction, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSProblemsException extends PPCompException {

	public PPCompCTLSSProblemsException() {
		mErrorCode = 83;
		mErrorType = 8101;
	}
}
