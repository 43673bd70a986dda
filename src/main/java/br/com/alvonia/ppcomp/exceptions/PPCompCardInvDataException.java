/*
 * Sets error code 69, listed as invalid or inconsistent card data, type 8101.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCardInvDataException extends PPCompException {

	public PPCompCardInvDataException() {
		mErrorCode = 69;
		mErrorType = 8101;
	}
}
