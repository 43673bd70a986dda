/*
 * Sets error code 8001 and error type 8101 on the inherited fields.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompJNIException extends PPCompException {

	public PPCompJNIException() {
		mErrorCode = 8001;
		mErrorType = 8101;
	}
}
