package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Thrown before a native call when a required input is null; it has no pinpad code.
 */
public class PPCompParameterNullPointerException extends PPCompException {

	public PPCompParameterNullPointerException() {
		// Only the error type is set here; no error code is assigned.
		mErrorType = 8101;
	}
}
