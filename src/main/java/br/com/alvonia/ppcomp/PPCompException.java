/*
 * Maps integer status codes to a hierarchy of checked exceptions and renders them as localized,
 * logged messages. throwForErrorCode is the entry point. It returns normally for the codes it
 * treats as success. Otherwise it walks switches grouped by numeric range and throws the matching
 * subclass, falling back to a plain PPCompException that carries the raw code. Each instance
 * builds its description from its error code through a resource bundle, and toString both formats
 * that text and logs it at a level chosen by mErrorType.
 */
package br.com.alvonia.ppcomp;

import app.device.AppLogger;

import br.com.alvonia.ppcomp.exceptions.PPCompAlreadyOpenException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSAppNautException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSAppNavException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSCommErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSInvalidatException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSMultipleException;
import br.com.alvonia.ppcomp.exceptions.PPCompCTLSSProblemsException;
import br.com.alvonia.ppcomp.exceptions.PPCompCancelException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardAppNautException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardAppNavException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardBlockedException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardErrStructException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardExpiredException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardInvDataException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardInvException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardInvalidatException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardNAuthException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardNotEffectException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardProblemsException;
import br.com.alvonia.ppcomp.exceptions.PPCompCommErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompCommtOutException;
import br.com.alvonia.ppcomp.exceptions.PPCompDataNotFoundException;
import br.com.alvonia.ppcomp.exceptions.PPCompDumbCardException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrCardException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrFallbackException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrMandatException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrMaxAidException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrPinException;
import br.com.alvonia.ppcomp.exceptions.PPCompErrPktSecException;
import br.com.alvonia.ppcomp.exceptions.PPCompExecErrorException;
import br.com.alvonia.ppcomp.exceptions.PPCompIntErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompInvAmountException;
import br.com.alvonia.ppcomp.exceptions.PPCompInvCallException;
import br.com.alvonia.ppcomp.exceptions.PPCompInvModelException;
import br.com.alvonia.ppcomp.exceptions.PPCompInvParamException;
import br.com.alvonia.ppcomp.exceptions.PPCompJNIException;
import br.com.alvonia.ppcomp.exceptions.PPCompLimitExcException;
import br.com.alvonia.ppcomp.exceptions.PPCompMCDataErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompMFErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompMFErrFmtException;
import br.com.alvonia.ppcomp.exceptions.PPCompMFNFoundException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoApplicException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoBalanceException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoCardException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoFuncException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoSamException;
import br.com.alvonia.ppcomp.exceptions.PPCompNoSecException;
import br.com.alvonia.ppcomp.exceptions.PPCompNotOpenException;
import br.com.alvonia.ppcomp.exceptions.PPCompNotifyException;
import br.com.alvonia.ppcomp.exceptions.PPCompPinBusyException;
import br.com.alvonia.ppcomp.exceptions.PPCompProcessingException;
import br.com.alvonia.ppcomp.exceptions.PPCompRspErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompRspOverflowException;
import br.com.alvonia.ppcomp.exceptions.PPCompSamErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompSamInvException;
import br.com.alvonia.ppcomp.exceptions.PPCompTabErrException;
import br.com.alvonia.ppcomp.exceptions.PPCompTabExpException;
import br.com.alvonia.ppcomp.exceptions.PPCompTimeoutException;
import br.com.alvonia.ppcomp.exceptions.PPCompUnknownStatException;
import br.com.alvonia.ppcomp.exceptions.PPCompVCInvCurrException;

import java.util.ResourceBundle;

/**
 * Checked exception, so any caller of throwForErrorCode must catch it or declare it; every
 * specific exception thrown by the factory below is caught by a handler for this base type.
 */
public class PPCompException extends Exception implements IPPCompConstants {
    /**
     * One static logger shared by all instances; toString is its only user in this class.
     */
    public static final AppLogger logger = AppLogger.create("PPCompException");

    /**
     * Chooses the log level in toString: 8100 logs as error, while 8101 and every other value log
     * as info. Nothing in this class assigns it, so it stays 0 unless code elsewhere sets it.
     */
    public int mErrorType;

    /**
     * Raw status code, which is 0 after the no-argument constructor; getDescription uses it to
     * build the resource key.
     */
    public int mErrorCode;

    /**
     * Resolved as part of constructing every instance, including subclasses built through the
     * no-argument constructor. ResourceBundle.getBundle caches loaded bundles, so creating many
     * exceptions does not re-read the bundle each time.
     */
    public ResourceBundle mMessages = ResourceBundle.getBundle("br.com.alvonia.ppcomp.exceptions.ExceptionDescription");

    public PPCompException() {
        super();
    }

    /**
     * Chains to the no-argument constructor first, so super() and the field initializers have
     * already run when the code is stored.
     */
    public PPCompException(int ec) {
        this();
        this.mErrorCode = ec;
    }

    /**
     * Every call writes the message to the logger as a side effect, so anything that stringifies
     * the exception, such as string concatenation or printing it, logs it again.
     */
    @Override
    public String toString() {
        // Example: PPCompException(63) gives "PPCompException(63): " followed by the bundle text
        // for Error63, or "Error 63" if that key is absent.
        String msg = this.getClass().getSimpleName() + "(" + this.mErrorCode + "): " + this.getDescription();
        // mErrorType, not mErrorCode, decides the level, so the code value itself never affects
        // logging.
        switch (this.mErrorType) {
            case 8100:
                logger.error(msg);
                break;
            case 8101:
                logger.info(msg);
                break;
            default:
                logger.info(msg);
                break;
        }

        return msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Never throws: any exception from the lookup, such as a missing key, is turned into a
     * fallback text.
     */
    public String getDescription() {
        try {
            // The key is "Error" directly followed by the code, so code 42 looks up Error42; the
            // fallback below instead inserts a space, giving "Error 42".
            return mMessages.getString("Error" + mErrorCode);
        } catch (Exception e) {
            return "Error " + mErrorCode;
        }
    }

    /**
     * Either returns normally or throws; it never yields a value. The checks run top to bottom:
     * the early return, then each range switch in turn. A code that none of them match, such as
     * 23, 63 or any negative value, reaches the generic exception at the end.
     */
    public static void throwForErrorCode(int errorCode) throws PPCompException {
        // Success, already-open, not-open and codes 4..8 are not treated as errors
        if (errorCode == 0
                || errorCode == 14
                || errorCode == 15
                || (errorCode >= 4 && errorCode <= 8)) {
            return;
        }

        // Codes that lie outside the contiguous ranges below, including the high values 1000 and
        // 8001.
        switch (errorCode) {
            case 1:
                throw new PPCompProcessingException();
            case 2:
                throw new PPCompNotifyException("");
            case 3:
                throw new PPCompNoSecException();
            case 1000:
                throw new PPCompErrException();
            case 8001:
                throw new PPCompJNIException();
        }

        // Codes 9 through 22.
        switch (errorCode) {
            case 9:
                throw new PPCompErrPktSecException();
            case 10:
                throw new PPCompInvCallException();
            case 11:
                throw new PPCompInvParamException();
            case 12:
                throw new PPCompTimeoutException();
            case 13:
                throw new PPCompCancelException();
            case 14:
                throw new PPCompAlreadyOpenException();
            case 15:
                throw new PPCompNotOpenException();
            case 16:
                throw new PPCompExecErrorException();
            case 17:
                throw new PPCompInvModelException();
            case 18:
                throw new PPCompNoFuncException();
            case 19:
                throw new PPCompErrMandatException();
            case 20:
                throw new PPCompTabExpException();
            case 21:
                throw new PPCompTabErrException();
            case 22:
                throw new PPCompNoApplicException();
        }

        // Codes 31 through 35; 23 to 30 have no case and fall through to the generic exception.
        switch (errorCode) {
            case 31:
                throw new PPCompCommErrException();
            case 32:
                throw new PPCompUnknownStatException();
            case 33:
                throw new PPCompRspErrException();
            case 34:
                throw new PPCompCommtOutException();
            case 35:
                throw new PPCompDataNotFoundException();
        }

        // Codes 40 through 45.
        switch (errorCode) {
            case 40:
                throw new PPCompIntErrException();
            case 41:
                throw new PPCompMCDataErrException();
            case 42:
                throw new PPCompErrPinException();
            case 43:
                throw new PPCompNoCardException();
            case 44:
                throw new PPCompPinBusyException();
            case 45:
                throw new PPCompRspOverflowException();
        }

        // Codes 50 through 52.
        switch (errorCode) {
            case 50:
                throw new PPCompSamErrException();
            case 51:
                throw new PPCompNoSamException();
            case 52:
                throw new PPCompSamInvException();
        }

        // Codes 60 through 62; 63 has no case anywhere, so it ends as a generic
        // PPCompException(63).
        switch (errorCode) {
            case 60:
                throw new PPCompDumbCardException();
            case 61:
                throw new PPCompErrCardException();
            case 62:
                throw new PPCompCardInvException();
        }

        // Codes 64 through 79, one exception type per code.
        switch (errorCode) {
            case 64:
                throw new PPCompCardNAuthException();
            case 65:
                throw new PPCompCardExpiredException();
            case 66:
                throw new PPCompCardErrStructException();
            case 67:
                throw new PPCompCardInvalidatException();
            case 68:
                throw new PPCompCardProblemsException();
            case 69:
                throw new PPCompCardInvDataException();
            case 70:
                throw new PPCompCardAppNavException();
            case 71:
                throw new PPCompCardAppNautException();
            case 72:
                throw new PPCompNoBalanceException();
            case 73:
                throw new PPCompLimitExcException();
            case 74:
                throw new PPCompCardNotEffectException();
            case 75:
                throw new PPCompVCInvCurrException();
            case 76:
                throw new PPCompErrFallbackException();
            case 77:
                throw new PPCompInvAmountException();
            case 78:
                throw new PPCompErrMaxAidException();
            case 79:
                throw new PPCompCardBlockedException();
        }
        // Codes 80 through 85.
        switch (errorCode) {
            case 80:
                throw new PPCompCTLSSMultipleException();
            case 81:
                throw new PPCompCTLSSCommErrException();
            case 82:
                throw new PPCompCTLSSInvalidatException();
            case 83:
                throw new PPCompCTLSSProblemsException();
            case 84:
                throw new PPCompCTLSSAppNavException();
            case 85:
                throw new PPCompCTLSSAppNautException();
        }

        // Codes 100 through 102.
        switch (errorCode) {
            case 100:
                throw new PPCompMFNFoundException();
            case 101:
                throw new PPCompMFErrFmtException();
            case 102:
                throw new PPCompMFErrException();
        }

        // Keeps the raw code, so getDescription can still find a bundle message for codes that
        // have no dedicated subclass.
        throw new PPCompException(errorCode);
    }
}
