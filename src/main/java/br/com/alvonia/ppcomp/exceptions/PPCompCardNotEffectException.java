package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Sets error code 66, the same as PPCompCardErrStructException, but with error type 8100.
 */
public class PPCompCardNotEffectException extends PPCompException {

	public PPCompCardNotEffectException() {
		mErrorCode = 66;
		mErrorType = 8100;
	}
}
