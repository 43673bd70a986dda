/*
 * Sets error code 22, listed as acquirer application absent, and error type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompNoApplicException extends PPCompException {

	public PPCompNoApplicException() {
		mErrorCode = 22;
		mErrorType = 8101;
	}
}
