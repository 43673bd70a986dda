package br.com.alvonia.ppcomp.exceptions;

import br.com.alvonia.ppcomp.PPCompException;

/**
 * Code 2: still processing; the pinpad's notify message is to be shown at the checkout.
 */
public class PPCompNotifyException extends PPCompException {

	private final String mNotifyMessage;

	/**
	 * Keeps the message as given; getMsgNotify returns it unchanged, null included.
	 */
	public PPCompNotifyException(String notifyMessage) {
		mErrorCode = 2;
		mErrorType = 8101;
		mNotifyMessage = notifyMessage;
	}

	public String getMsgNotify() {
		return mNotifyMessage;
	}
}
