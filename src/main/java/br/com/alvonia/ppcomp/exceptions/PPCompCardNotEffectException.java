package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Maps error code 74, card not yet effective, to error type 8100.
 */
public class PPCompCardNotEffectException extends PPCompException {

	public PPCompCardNotEffectException() {
		mErrorCode = 74;
		mErrorType = 8100;
	}
}
