/*
 * Sets error code 66, listed as card structure missing files, and type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardErrStructException extends PPCompException {

	public PPCompCardErrStructException() {
		mErrorCode = 66;
		mErrorType = 8101;
	}
}
