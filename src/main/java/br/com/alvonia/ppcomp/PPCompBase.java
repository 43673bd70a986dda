/*
 * Wraps the native pinpad calls of PPCompNative in Java methods that check arguments, log, decode
 * the native output buffers and pass each result code to PPCompException.throwForErrorCode. Most
 * output calls allocate a fresh 1050-byte buffer, let the native side fill it, and return the text
 * before its first zero byte only when the result is 0. PP_GetPIN, PP_RemoveCard, PP_GenericCmd,
 * PP_GetCard and PP_GoOnChip treat result 2 differently: they raise PPCompNotifyException carrying
 * the text of a second buffer. Most PP_ methods are synchronized on the instance, so those calls
 * run one at a time, and several of them first join the initialization thread built in the
 * constructor. Clear, Text, MenuStart and MenuShow decode raw bytes and forward them to the
 * IPPCompDSPCallbacks object stored by PP_SetDspCallbacks.
 */
package br.com.alvonia.ppcomp;

import app.device.AppLogger;
import app.device.PPCompBaseGpinTimeoutThread;
import app.device.PPCompBaseInitThread;
import app.device.PPCompBaseLanguageThread;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;
import br.com.alvonia.ppcomp.enums.LANGUAGE;
import br.com.alvonia.ppcomp.exceptions.PPCompNotifyException;
import br.com.alvonia.ppcomp.exceptions.PPCompParameterNullPointerException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Common base for the PPComp implementations.
 */

abstract public class PPCompBase implements IPPCompConstants {
	/**
	 * Static, so every PPCompBase instance logs under the same "PPComp" logger.
	 */
	public static final AppLogger logger = AppLogger.create("PPComp");

	/**
	 * Only the Context constructor sets this. SetDirectory dereferences it, so with the
	 * no-argument constructor it stays null and SetDirectory throws NullPointerException.
	 */
	public Context mContext;

	/**
	 * Filled by PP_SetDspCallbacks. While it is null, Clear, Text, MenuStart and MenuShow do
	 * nothing, and the two menu methods return 0.
	 */
	public IPPCompDSPCallbacks mDspCallbackObject;
	/**
	 * Joined by PP_GetInfo, PP_GetCard, PP_TableLoadInit and PP_GetCtlsVersion before they call
	 * the native side. Thread.join on a thread that was never started returns at once, so with the
	 * no-argument constructor these calls do not wait.
	 */
	public Thread mInitializeThread;
	/**
	 * Set through setGedi. PP_SetKbd reads it; while it is null, the NullPointerException raised
	 * there is caught and printed rather than thrown.
	 */
	public GEDI gedi;

	/**
	 * Builds the initialization thread but neither starts it nor sets mContext.
	 */
	public PPCompBase() {
		mInitializeThread = new PPCompBaseInitThread(this);
	}
	
	/**
	 * mContext is assigned before start(), and Thread.start gives the new thread a happens-before
	 * view of that assignment.
	 */
	public PPCompBase(Context context) {
		mInitializeThread = new PPCompBaseInitThread(this);
		mContext = context;
		mInitializeThread.start();
	}

	/**
	 * Opens with the argument "01", the same value PP_Close and PP_GetInfo pass when they reopen
	 * the pinpad.
	 */
	synchronized public void PP_Open() throws PPCompException {
		logger.warn("PP_Open()");

		int res = PPCompNative.PP_Open("01");

		logger.debug("PP_Open. res={}", res);
		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @param sCom Not used: just added to be compatible with PPComp
	 */
	synchronized public void PP_Open(String sCom) throws PPCompException {
		logger.warn("PP_Open(sCom={})", sCom);

		// Java monitors are reentrant, so calling the synchronized PP_Open() while this method
		// already holds the lock does not block.
		PP_Open();
	}

	synchronized public void PP_Close(String sIdleMsg) throws PPCompException {
		logger.info("PP_Close(sIdleMsg={})", sIdleMsg);

		int res = PPCompNative.PP_Close(sIdleMsg);

		logger.debug("PP_Close. res=" + res);

		// Reopens the pinpad right after closing it
		PPCompNative.PP_Open("01");		

		// The exception reflects the close result only; the result of the reopen above is never
		// checked.
		PPCompException.throwForErrorCode(res);
	}

	/**
	 * Not synchronized, so it does not wait for the instance lock that a synchronized call in
	 * progress, such as PP_GetPIN, may be holding.
	 */
	public void PP_Abort() throws PPCompException {
		logger.warn("PP_Abort()");

		int res = PPCompNative.PP_Abort();

		logger.debug("PP_Abort. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GetInfo(String sInput) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] getInfoReturnedBuffer = new byte[1050];

		logger.info("PP_GetInfo(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		// Wait for the initialization thread to finish
		try {
			mInitializeThread.join();
		} catch (InterruptedException e1) {
			// An interrupt is caught and printed, and the call then goes on without waiting.
			// Catching InterruptedException leaves the thread's interrupt flag cleared.
			e1.printStackTrace();
		}

		int res = PPCompNative.PP_GetInfo(sInput, getInfoReturnedBuffer);
		sbOutput.setLength(0);
		// Only on result 0 is the buffer decoded. Otherwise sbOutput stays empty and the code
		// decides the outcome.
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(getInfoReturnedBuffer));
		}	// On result 15, reopen the pinpad and retry once
		else if (res == 15) {
			// The pinpad is reopened and the command retried once, and the retry's code replaces
			// the first. For example, 15 then 0 returns the new output, while 15 then 15 throws
			// for 15.
			PPCompNative.PP_Open("01"); 
			res = PPCompNative.PP_GetInfo(sInput, getInfoReturnedBuffer);
			sbOutput.setLength(0);
			if (res == 0) 
				sbOutput.append(this.bytesToNulTerminatedString(getInfoReturnedBuffer));
		}

		logger.debug("PP_GetInfo. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_DefineWKPAN(String sInput) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] getInfoReturnedBuffer = new byte[1050];

		logger.info("PP_DefineWKPAN(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		// Unlike PP_GetInfo, this call does not wait for the initialization thread.
		int res = PPCompNative.PP_DefineWKPAN(sInput, getInfoReturnedBuffer);

		sbOutput.setLength(0);
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(getInfoReturnedBuffer));
		}

		logger.debug("PP_DefneWKPAN. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_Display(String sMsg) throws PPCompException {
		logger.info("PP_Display(sMsg={})", sMsg);

		// A null message is rejected before it reaches the native side.
		if (sMsg == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_Display(sMsg);

		logger.debug("PP_Display. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_DisplayEx(String sMsg) throws PPCompException {
		logger.info("PP_DisplayEx(sMsg={})", sMsg);

		// Same null rule as PP_Display.
		if (sMsg == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_DisplayEx(sMsg);

		logger.debug("PP_DisplayEx. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartGetKey() throws PPCompException {
		logger.warn("PP_StartGetKey()");

		int res = PPCompNative.PP_StartGetKey();

		logger.debug("PP_StartGetKey. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public int PP_GetKey() throws PPCompException {
		logger.warn("PP_GetKey()");

		int res = PPCompNative.PP_GetKey();

		logger.debug("PP_GetKey. res=" + res);

		// Result 13 is returned as a value instead of raising an exception
		if (res == 13)
			return res;

		PPCompException.throwForErrorCode(res);

		return res;
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartGetPIN(String sInput) throws PPCompException {
		logger.info("PP_StartGetPIN(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_StartGetPIN(sInput);

		logger.debug("PP_StartGetPIN. res=" + res);
		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GetPIN() throws PPCompException {
		byte[] getPinReturnedBuffer = new byte[1050];
		// This second buffer is read only on result 2, where it supplies the notification text.
		byte[] getPinTemporaryBuffer = new byte[1050];
		StringBuilder sbOutput = new StringBuilder();

		logger.warn("PP_GetPIN()");

		int res = PPCompNative.PP_GetPIN(getPinReturnedBuffer, getPinTemporaryBuffer);

		sbOutput.setLength(0);

		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(getPinReturnedBuffer));
		} else if (res == 2) {
			String sNotifyMessage = bytesToNulTerminatedString(getPinTemporaryBuffer);
			// Throwing here skips the debug log and throwForErrorCode, so result 2 never reaches
			// the generic code mapping.
			throw new PPCompNotifyException(sNotifyMessage);
		}

		logger.debug("PP_GetPIN. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartCheckEvent(String sInput) throws PPCompException {
		logger.info("PP_StartCheckEvent(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_StartCheckEvent(sInput);

		logger.debug("PP_StartCheckEvent. res=" + res);
		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_CheckEvent() throws PPCompException {
		byte[] getEventReturnBuffer = new byte[1050];

		logger.warn("PP_CheckEvent()");

		int res = PPCompNative.PP_CheckEvent(getEventReturnBuffer);

		// Stays empty unless the result is 0, so any code that throwForErrorCode lets through
		// returns "".
		String sEvent = "";

		if (res == 0)
			sEvent = bytesToNulTerminatedString(getEventReturnBuffer);

		PPCompException.throwForErrorCode(res);

		return sEvent;
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_EncryptBuffer(String sInput) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] EncryptBufferReturnBuffer = new byte[1050];

		logger.info("PP_EncryptBuffer(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_EncryptBuffer(sInput, EncryptBufferReturnBuffer);

		sbOutput.setLength(0);
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(EncryptBufferReturnBuffer));
		}

		logger.debug("PP_EncryptBuffer. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_EncryptBufferEx(String sInput) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] EncryptBufferReturnBuffer = new byte[1050];

		logger.info("PP_EncryptBufferEx(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_EncryptBufferEx(sInput, EncryptBufferReturnBuffer);

		sbOutput.setLength(0);
		if (res == 0)
			sbOutput.append(this.bytesToNulTerminatedString(EncryptBufferReturnBuffer));

		logger.debug("PP_EncryptBufferEx. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GetDUKPT(String sInput) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] GetDUKPTReturnBuffer = new byte[1050];

		logger.info("PP_GetDUKPT(sInput={})", sInput);

		// Unlike PP_GetInfo, sInput is passed on without a null check.
		int res = PPCompNative.PP_GetDUKPT(sInput, GetDUKPTReturnBuffer);

		sbOutput.setLength(0);
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(GetDUKPTReturnBuffer));
		}

		logger.debug("PP_GetDUKPT. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartChipDirect(String sInput) throws PPCompException {
		logger.info("PP_StartChipDirect(sInput={})", sInput);

		// null is accepted as sInput

		int res = PPCompNative.PP_StartChipDirect(sInput);

		logger.debug("PP_StartChipDirect. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_ChipDirect() throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] ChipDirectReturnBuffer = new byte[1050];

		logger.warn("PP_ChipDirect()");

		int res = PPCompNative.PP_ChipDirect(ChipDirectReturnBuffer);

		sbOutput.setLength(0);
		// The text before the first zero byte of the buffer is returned only on 0.
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(ChipDirectReturnBuffer));
		}

		logger.debug("PP_ChipDirect. res={}; sbOutput={}", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartRemoveCard(String sMsg) throws PPCompException {
		logger.info("PP_StartRemoveCard(sMsg={})", sMsg);

		// null is accepted as sMsg

		int res = PPCompNative.PP_StartRemoveCard(sMsg);

		logger.debug("PP_StartRemoveCard. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_RemoveCard() throws PPCompException {
		byte[] RemoveCardReturnBuffer = new byte[1050];

		logger.warn("PP_RemoveCard()");

		int res = PPCompNative.PP_RemoveCard(RemoveCardReturnBuffer);

		logger.debug("PP_RemoveCard. res=" + res);

		// Only result 2 reads the buffer, as a notification message. On any other code the buffer
		// is ignored and the method returns nothing.
		if (res == 2) {
			String sNotifyMessage = bytesToNulTerminatedString(RemoveCardReturnBuffer);
			throw new PPCompNotifyException(sNotifyMessage);
		}

		PPCompException.throwForErrorCode(res);
	} 

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartGenericCmd(String sCmd) throws PPCompException {
		logger.info("PP_StartGenericCmd(sInput={})", sCmd);

		// sCmd goes to the native side with no null check.
		int res = PPCompNative.PP_StartGenericCmd(sCmd);

		logger.debug("PP_StartGenericCmd. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GenericCmd() throws PPCompException {
		byte sbOutput[] = new byte[1050];
		// Despite its name this is a byte buffer; it holds the notification text read on result 2.
		byte sbOutputTmp[] = new byte[1050];

		logger.warn("PP_GenericCmd()");

		int res = PPCompNative.PP_GenericCmd(sbOutput, sbOutputTmp);

		logger.debug("PP_GenericCmd. res=" + res);

		String getString = "";

		if (res == 0)
			getString = bytesToNulTerminatedString(sbOutput);
		else if (res == 2) {
			String sNotifyMessage = this.bytesToNulTerminatedString(sbOutputTmp);
			throw new PPCompNotifyException(sNotifyMessage);
		}

		logger.debug("PP_GenericCmd. res={}; getString={}", res, getString);

		PPCompException.throwForErrorCode(res);

		return getString;
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartGetCard(String sInput) throws PPCompException {
		// Null becomes the empty string before the log and the native call, so this method never
		// passes null on.
		if (sInput == null)
			sInput = "";

		logger.info("PP_StartGetCard(sInput={})", sInput);

		int res = PPCompNative.PP_StartGetCard(sInput);

		logger.debug("PP_StartGetCard. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException 
	 */
	synchronized public String PP_GetCard() throws PPCompException {
		byte sbOutput[] = new byte[1050];
		byte sbOutputTmp[] = new byte[1050];
		String getString = "";

		logger.warn("PP_GetCard()");

		// Wait for the initialization thread to finish
		try {
			mInitializeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int res = PPCompNative.PP_GetCard(sbOutput, sbOutputTmp);

		logger.debug("PP_GetCard. res=" + res);

		// Unlike the other result readers, throwForErrorCode is reached only in the final branch,
		// so result 0 returns without consulting it.
		if (res == 0) {
			getString = bytesToNulTerminatedString(sbOutput);
		} else if (res == 2) {
			String sNotifyMessage = this.bytesToNulTerminatedString(sbOutputTmp);
			throw new PPCompNotifyException(sNotifyMessage);
		} else
			PPCompException.throwForErrorCode(res);

		logger.debug("PP_GetCard. getString={}", getString);

		return getString;
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_ResumeGetCard() throws PPCompException {
		logger.warn("PP_ResumeGetCard()");

		int res = PPCompNative.PP_ResumeGetCard();

		logger.debug("PP_ResumeGetCard. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_ChangeParameter(String sInput) throws PPCompException {
		logger.info("PP_ChangeParameter(sInput={})", sInput);

		int res = PPCompNative.PP_ChangeParameter(sInput);

		logger.debug("PP_ChangeParameter. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_StartGoOnChip(String sInput, String sTags,
			String sTagsOpt) throws PPCompException {
		logger.info("PP_StartGoOnChip(sInput={}; sTags={}; sTagsOpt={})", sInput,
				sTags, sTagsOpt);

		int res = PPCompNative.PP_StartGoOnChip(sInput, sTags, sTagsOpt);

		logger.debug("PP_StartGoOnChip. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GoOnChip() throws PPCompException {
		byte[] GoOnChipReturnBuffer = new byte[1050];
		byte[] sInputTmp = new byte[1050];
		StringBuilder sbOutput = new StringBuilder();

		logger.warn("PP_GoOnChip()");

		int res = PPCompNative.PP_GoOnChip(GoOnChipReturnBuffer, sInputTmp);

		sbOutput.setLength(0);
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(GoOnChipReturnBuffer));
		} else if (res == 2) {
			String sNotifyMessage = this.bytesToNulTerminatedString(sInputTmp);
			throw new PPCompNotifyException(sNotifyMessage);
		}

		logger.debug("PP_GoOnChip. res={}; sbOutput={}.", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_FinishChip(String sInput, String psTags) throws PPCompException {
		StringBuilder sbOutput = new StringBuilder();
		byte[] FinishChipReturnBuffer = new byte[1050];

		logger.info("PP_FinishChip(sInput={}; psTags={})", sInput, psTags);

		int res = PPCompNative.PP_FinishChip(sInput, psTags, FinishChipReturnBuffer);

		sbOutput.setLength(0);
		if (res == 0) {
			sbOutput.append(this.bytesToNulTerminatedString(FinishChipReturnBuffer));
		}

		logger.debug("PP_FinishChip. res={}; sbOutput={}.", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_TableLoadInit(String sInput) throws PPCompException 
	{
		logger.info("PP_TableLoadInit(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		// Wait for the initialization thread to finish
		try {
			mInitializeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Of the three table-load calls, only this one waits for the initialization thread.
		int res = PPCompNative.PP_TableLoadInit(sInput);

		logger.debug("PP_TableLoadInit. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_TableLoadRec(String sInput) throws PPCompException {
		logger.info("PP_TableLoadRec(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_TableLoadRec(sInput);

		logger.debug("PP_TableLoadRec. res=" + res);

		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public void PP_TableLoadEnd() throws PPCompException {
		logger.warn("PP_TableLoadEnd()");

		int res = PPCompNative.PP_TableLoadEnd();

		logger.debug("PP_TableLoadEnd. res=" + res);
		PPCompException.throwForErrorCode(res);
	}

	/**
	 * @throws PPCompException
	 */
	synchronized public String PP_GetTimeStamp(String sInput) throws PPCompException {
		byte sOutput[] = new byte[10];

		logger.info("PP_GetTimeStamp(sInput={})", sInput);

		if (sInput == null)
			throw new PPCompParameterNullPointerException();

		int res = PPCompNative.PP_GetTimeStamp(sInput, sOutput);

		logger.debug("PP_GetTimeStamp. res=" + res);
		PPCompException.throwForErrorCode(res);

		// All 10 bytes are decoded with the platform charset and nothing cuts at a zero byte, so
		// any trailing zero bytes stay in the string as \0 characters.
		return new String(sOutput);
	}

	/**
	 * Sends a command to the device
	 *
	 * @param sInput Command line to transmit to the device
	 * @return The string returned by the device as a response to the command previously sent
	 */
	synchronized public String PP_SendCmd(String sInput)
	{
		byte[] sOutput = new byte[1050];

		logger.info("PP_SendCommand(sInput={})", sInput);

		// The native result code is discarded. This method therefore never throws PPCompException
		// and always decodes the buffer, whatever happened.
		PPCompNative.PP_SendCmd(sInput, sOutput);
		String strOutput = bytesToNulTerminatedString(sOutput);

		logger.debug("PP_SendCommand. Output={}.", strOutput);

		return strOutput;
	}

	/**
	 * Selects the language to be used.
	 * <p>
	 * This can be given as one of the supported languages defined in the
	 * {@link br.com.alvonia.ppcomp.enums.LANGUAGE LANGUAGE} enumeration class
	 * <p>
	 * The selection runs on a separate thread.
	 * 
	 * @param LANG
	 *            Language to be configured. A value of the {@link br.com.alvonia.ppcomp.enums.LANGUAGE LANGUAGE} enum.
	 *            See {@link br.com.alvonia.ppcomp.enums.LANGUAGE LANGUAGE}
	 */
	public void PP_SelectLanguage(LANGUAGE LANG)
	{
		// Returns as soon as the thread starts. The caller gets no result or exception from the
		// selection itself, and each call starts a new thread.
		Thread thr = new PPCompBaseLanguageThread(this, LANG);
		thr.start();
	}

	// Applies the timeout on a separate thread
	public void PP_SetGPinTout(int msTimeout) throws PPCompException 
	{
		// Returns immediately. Two quick calls start two threads with no order guaranteed between
		// them.
		Thread thr = new PPCompBaseGpinTimeoutThread(this, msTimeout);
		thr.start();
	}

	/**
	 * Get contactless reader type and version.
	 *
	 * @return A string with the information
	 * @throws PPCompException Possible errors {@link PPCompException PPCompException}
	 */
	public String PP_GetCtlsVersion() throws PPCompException
	{
		byte[] pOutputData = new byte[146];

		try {
			mInitializeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int retVal = PPCompNative.PP_GetCtlsVersion(pOutputData);
		String sbOutput = "";
		if (retVal == 0)
			sbOutput = new String(pOutputData).split("\0", -1)[0];

		logger.debug("PP_GetCtlsVersion. res={}; sbOutput={}", retVal, sbOutput);

		PPCompException.throwForErrorCode(retVal);

		return sbOutput;
	}

	/**
	 * Gets terminal parameters.
	 *
	 * @param sInput A string with the type of information requested
	 * @return Output is a string that contains the information requested.
	 * @throws PPCompException Possible errors {@link PPCompException PPCompException}
	 *
	 */
	public String PP_GetParameter(String sInput) throws PPCompException
	{
		StringBuilder sbOutput = new StringBuilder();
		byte[] pOutputData = new byte[1050];

		logger.info("PP_GetParameter(sInput={})", sInput);

		// Not synchronized, so it can run while a synchronized command holds the instance lock.
		// sInput is passed on without a null check.
		int res = PPCompNative.PP_GetParameter(sInput, pOutputData);

		sbOutput.setLength(0);
		 if (res == 0) {
			 sbOutput.append(this.bytesToNulTerminatedString(pOutputData));
		 }

		logger.debug("PP_GetParameter. res={}; sbOutput={}.", res, sbOutput);

		PPCompException.throwForErrorCode(res);

		return sbOutput.toString();
	}

	/**
	 * Gets the version of the PPComp library
	 *
	 * @return String with Version
	 */
	public String PP_GetVersion()
	{
		return PPCompNative.GetVersion();
	}

	/**
	 * Registers this object with the native code so that the display callbacks
	 * are forwarded to the given implementation
	 * 
	 * @param dspcallback Implementation of the interface
	 * @throws PPCompException
	 */
	public void PP_SetDspCallbacks(IPPCompDSPCallbacks dspcallback) throws PPCompException
	{
		logger.info("PP_SetDspCallbacks(DspCallback={})", dspcallback);

		mDspCallbackObject = dspcallback;   // capture the object. Later access to this object will be needed

		// The native side receives this object rather than dspcallback. The forwarding methods
		// below read mDspCallbackObject, which is why it is assigned before this call.
		int res = PPCompNative.PP_DspCallbacks(this);

		logger.debug("PP_SetDspCallbacks. res=" + res);
		PPCompException.throwForErrorCode(res);
	}

	public void PP_SetKbd(Button A, Button B, Button C, Button D, Button E, 
			Button F, Button G, Button H, Button J, Button I, Button K, Button L, Button M, 
			Activity activity) throws PPCompException {
		try {
			// The buttons reach the GEDI_KBD_st_Info constructor in the order I, A to H, J, K, M,
			// L. Their positions there, not their parameter names, decide where each one lands.
			GEDI_KBD_st_Info kbdInfo = new GEDI_KBD_st_Info(I, A, B, C, D, E, F, G, H, J, K, M, L, activity);
			gedi.getKBD().Set(kbdInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Static setter that stores gedi on the given instance and returns that same object, so it can
	 * be used inline in an assignment.
	 */
	public static GEDI setGedi(PPCompBase ppCompBase, GEDI gedi) {
		ppCompBase.gedi = gedi;
		return gedi;
	}

	/**
	 * Internal function. Called by the concrete implementation of the interface IPPCompDSPCallbacks
	 */
	public void Clear()
	{
		logger.warn("[Clear]");

		if (mDspCallbackObject != null) {
			mDspCallbackObject.Clear();
		}
	}

	/**
	 * Internal function. Called by the concrete implementation of the interface IPPCompDSPCallbacks
	 *
	 * @param flags the values received in the uFlags parameter
	 * @param line1_raw the first text line to display
	 * @param line2_raw the second text line to display
	 */
	public void Text(long flags, byte[] line1_raw, byte[] line2_raw)
	{
		if (mDspCallbackObject == null) return;

		// Each line is decoded as ISO-8859-1 and cut at its first zero byte; a null array yields
		// "".
		String line1 = bytesToLatin1String(line1_raw);
		String line2 = bytesToLatin1String(line2_raw);

		// %02X pads to at least two hex digits: flags 5 logs as 05, and 0x1A3 logs as 1A3.
		logger.warn(String.format("[Text] flags=%02X; txt1=%s; txt2=%s", flags, line1, line2));
		mDspCallbackObject.Text(flags, line1, line2);
	}
	
	/**
	 * Internal function. Called by the concrete implementation of the interface IPPCompDSPCallbacks
	 */
	public int MenuStart(byte[] title_raw, long[] initial_option)
	{
		if (mDspCallbackObject == null) return 0;

		// The title is decoded with the platform charset and must contain a zero byte; otherwise
		// indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException. This
		// decoding runs before the initial_option check, so that exception can occur even where 0
		// would be returned.
		String title = new String(title_raw).substring(0, new String(title_raw).indexOf(0));
		if (initial_option == null || initial_option.length == 0) return 0;

		// initial_option works as a one-element in/out slot. Its first value is wrapped in an
		// AtomicLong that the callback may change, then written back, so the caller finds the
		// callback's value in initial_option[0]. Any later elements are ignored.
		AtomicLong l = new AtomicLong(initial_option[0]);

		int result = mDspCallbackObject.MenuStart(title, l);

		initial_option[0] = l.get();

		return result;
	}

	/**
	 * Internal function. Called by the concrete implementation of the interface IPPCompDSPCallbacks
	 */
	public int MenuShow(long flags, byte[] text_raw, int timeout_ms)
	{
		if (mDspCallbackObject == null) return 0;

		String text = bytesToLatin1String(text_raw);
		// Options are separated by carriage returns. split drops trailing empty strings, so
		// "Yes\rNo\r" gives [Yes, No], while "Yes\r\rNo" keeps an empty middle option.
		// Arrays.asList returns a fixed-size list, so the callback cannot add or remove options.
		List<String> options = Arrays.asList(text.split("\r"));

		return mDspCallbackObject.MenuShow(flags, options, timeout_ms);
	}

	// Passes the application's "Files" directory on internal mem (see --> getFilesDir()) to the native library
	public void SetDirectory() 
	{
		// Uses the absolute path of the app's private files directory, which requires mContext to
		// be set.
		String internalStorage = mContext.getFilesDir().getAbsolutePath();
		logger.warn("PP_SetDirectory:");
		logger.warn("\tInput=" + internalStorage);

		// The native result is only logged, never checked or thrown.
		logger.debug("PP_SetDirectory. Result: " + PPCompNative.PP_SetDirectory(internalStorage));
	}

	// Converts a byte array (coming from native code) into a pure ISO-8859-1 string (packed by 8-bit characters)
	public final String bytesToLatin1String(byte[] in)
	{
		if (in == null) return "";
		
		String str;
		
		try {
			// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so no byte is dropped
			// or merged. The fallback decodes with the platform default charset instead.
			str = new String(in, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			str = new String(in);
		}

		// Keeps the text before the first zero byte, or all of it if there is none. For example,
		// bytes 41 E9 00 42 give "Aé".
		return str.indexOf(0) >= 0 ? str.substring(0, str.indexOf(0)) : str;
	}

	/**
	 * Converts a zero-terminated byte array (like the ones generated by the native C code) into a String
	 * @param in Array of bytes
	 * @return A String
	 */
	public final String bytesToNulTerminatedString(byte[] in)
	{
		// Requires at least one zero byte. The bytes are decoded with the platform default charset
		// and cut at the first NUL char, so 41 42 00 43 gives "AB". With no zero byte, indexOf
		// returns -1 and substring throws StringIndexOutOfBoundsException.
		return new String(in).substring(0, new String(in).indexOf(0));
	}
}
