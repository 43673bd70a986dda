/*
 * Sets error code 86, listed as holder must act on device, type 8100.
 */
package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

public class PPCompCTLSSOnDeviceException extends PPCompException {

	public PPCompCTLSSOnDeviceException() {
		mErrorCode = 86;
		mErrorType = 8100;
	}
}
