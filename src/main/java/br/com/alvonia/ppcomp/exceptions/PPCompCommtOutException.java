/*
 * Sets error code 34, listed as timeout awaiting pinpad reply, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCommtOutException extends PPCompException {

	public PPCompCommtOutException() {
		mErrorCode = 34;
		mErrorType = 8101;
	}
}
