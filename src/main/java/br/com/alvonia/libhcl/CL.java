package br.com.alvonia.libhcl;

import android.content.Context;
import android.util.Log;

import br.com.alvonia.epwp.Main;
import br.com.alvonia.libhcl.dto.APDUDTO;
import br.com.alvonia.libhcl.dto.ActivateDTO;
import br.com.alvonia.libhcl.dto.CompleteTransactionDTO;
import br.com.alvonia.libhcl.dto.DefAppDTO;
import br.com.alvonia.libhcl.dto.DefDataDTO;
import br.com.alvonia.libhcl.dto.GetDataDTO;
import br.com.alvonia.libhcl.dto.GetResultDTO;
import br.com.alvonia.libhcl.dto.ProcessTransactionDTO;
import br.com.alvonia.libhcl.enums.Error;
import br.com.alvonia.libhcl.enums.KernelVersion;
import br.com.alvonia.libhcl.enums.Led;

import java.util.Arrays;

import bribevan.EmvMarker;

/**
 * Class to control the operation of the EMV contactless transaction.
 */
public class CL implements EmvMarker
{
    public static final String TAG = "HCL";
    public static final Logger logger = Logger.getLogger(TAG);
    /**
     * Default kernel list of the Visa and Mastercard kernels, in that order.
     */
    public int[] kernelid = new int[]{
            KernelVersion.CL_VERSION_KNL_VISA.getValue(),
            KernelVersion.CL_VERSION_KNL_MC.getValue()
    };
    /**
     * Set after the native abort returns, whatever result code it gave; it is never reset here.
     */
    public boolean bAbortControl = false;
    public Context inContext;

    /**
     * Get See Phone Flag.
     * @param seePhoneFlag see phone flag.
     * @return error code.
     */
    public static int getSeePhoneFlag(final int[] seePhoneFlag)
    {
        // Logs the flag's value before the native call, so the log shows the input, not the
        // result. An empty array throws here.
        Log.d(TAG, "getSeePhoneFlag flag: "+seePhoneFlag[0]);
        return CLNative.getSeePhoneFlag(seePhoneFlag);
    }

    /**
     * Set See Phone Flag.
     * @param outcome outcome of transaction.
     * @param seePhoneFlag see phone flag.
     * @return error code.
     */
    public static int setSeePhoneFlag(final byte[] outcome, final int seePhoneFlag)
    {
        Log.d(TAG, "setSeePhoneFlag outcome "+Utils.byteArrayToHexString(outcome)+
                " flag: "+seePhoneFlag);
        return CLNative.setSeePhoneFlag(outcome, seePhoneFlag);
    }

    /**
     * Abort the flow
     */
    public void Abort()
    {
        logger.debug("PP_Abort()");
        System.out.println("abort");
        int res = CLNative.PP_Abort();
        logger.debug("PP_Abort. res="+res);
        System.out.println("res do abort: "+res);
        bAbortControl = true;
    }

    /**
     * Constructor
     * @param context Context of the device library.
     */
    public CL (Context context){
        inContext = context;
        // The native private directory is set, with a trailing slash, before Main.init runs.
        CLNative.setPrivateDir(context.getFilesDir().getAbsolutePath() + "/");
        Main.init(inContext);
    }

    /**
     * Activates the card in the reader's field and reads its ATR.
     *
     * @param struct the ATR buffer and its length.
     * @return the result of operation.
     */
    public int activateCard(ActivateDTO struct) throws CLException
    {
        logger.debug("CL_iActivate - pbATR: "+Arrays.toString(struct.pbATR)+" uiBuffLen: "+struct.uiBuffLen+" piATRLen"+Arrays.toString(struct.piATRLen));
        int res = CLNative.CL_iActivate(struct.pbATR, struct.uiBuffLen, struct.piATRLen);
        // Only CL_JNIERR becomes an exception. Every other native code, failures included, is
        // returned for the caller to check.
        if (res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        return res;
    }

    /**
     * Verifies whether or not the card is still in the reader's field.
     *
     * @return the result of operation.
     */
    public int checkCard() throws CLException
    {
        logger.debug("CL_iCheckCard");
        return CLNative.CL_iCheckCard();
    }

    /**
     * Complete EMV transaction.
     * @param struct the information about transaction.
     * @return the result of operation.
     * @see Error
     */
    public int completeTransaction(CompleteTransactionDTO struct) throws CLException
    {
        // Logs the online result array as passed in; piResult is filled by the native call.
        Log.d(TAG, "CL_iCompleteTransaction - iOnlineResult: "+Arrays.toString(struct.iOnlineResult.getValue())+" piResult: "+Arrays.toString(struct.piResult));
        int res = CLNative.CL_iCompleteTransaction(struct.iOnlineResult.getValue(), struct.piResult);
        if (res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        return res;
    }

    /**
     * Gets the result of the transaction to be displayed to the user and checks which action was done by the user.
     * @param struct the information about the result.
     * @return the result of operation.
     * @see Error
     */
    public int getResult(GetResultDTO struct) throws CLException
    {
        // The call runs before the log line, so the logged arrays show the values the native layer
        // wrote back.
        int res = CLNative.CL_iGetResult(struct.piResult, struct.piCVMStat);
        if (res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        Log.d(TAG, "CL_iGetResult - st_getResult.piResult: "+Arrays.toString(struct.piResult)+", st_getResult.piCVMStat: "+Arrays.toString(struct.piCVMStat));
        return res;
    }

    /**
     * Gets the value of a specific EMV tag.
     *
     * @param struct the information about the result.
     * @return the result of operation.
     * @see Error
     */
    public int getTagValue(GetDataDTO struct) throws CLException
    {
        Log.d(TAG, "CL_iGetData - st_getData.uiTag: "+struct.uiTag.getValue()+" st_getData.pbValue: "+Arrays.toString(struct.pbValue));
        int res = CLNative.CL_iGetData(struct.uiTag.getValue(), struct.pbValue, struct.pbValueLen);
        if (res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        return res;
    }

    /**
     * Initializes Contactless Subsystem.
     * @param inKernelId defines the kernel id.
     * @return the result of operation.
     * @see Error
     */
    public int init(final int[] inKernelId) throws CLException {
        Log.i(TAG, "CL_iInit(kernelID: " + Arrays.toString(inKernelId) + ")");
        // The result code is returned as is; no CL_JNIERR check is made here.
        return CLNative.CL_iInit(inKernelId);
    }

    /**
     * Power Off Contactless Reader. Finishes the Contactless Subsystem.
     * @exception CLException error occurred when call the function, the error code is provided by the object.
     */
    public void powerOff() throws CLException
    {
        Log.d(TAG, "CL_iPowerOff");
        // Returns nothing, so a power-off failure cannot be seen from here.
        CLNative.CL_iPowerOff();
    }

    /**
     * Power On Contactless Reader. Initializes Contactless Subsystem.
     * @return the result of operation.
     * @see Error
     */
    public int powerOn() throws CLException
    {
        Log.d(TAG, "CL_iPowerOn");
        return CLNative.CL_iPowerOn();
    }

    /**
     * Process the transaction through the card callbacks and retrieves the kernel id of the application selected by the card.
     * @param struct the information about transaction.
     * @return the result of operation.
     * @see Error
     */
    public int processTransaction(ProcessTransactionDTO struct) throws CLException
    {
        int res = CLNative.CL_iProcessTransaction(struct.ref, struct.label);
        if(res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        // Logged after the call, so ref and label show their returned contents.
        Log.d(TAG, "CL_iProcessTransaction - struct.ref: "+Arrays.toString(struct.ref)+", struct.label: "+Arrays.toString(struct.label));
        return res;
    }

    /**
     * Transmits an APDU to the card during application processing.
     * @param struct the information about the command APDU and its response after call.
     * @return the result of operation.
     * @see Error
     */
    public int sendAPDU(APDUDTO struct) throws CLException{
        Log.d(TAG, "CL_iAPDU - iCmdLen: "+struct.iCmdLen+" pbCmdData"+Arrays.toString(struct.pbCmdData)+
                " iMaxRspLen: "+struct.iMaxRspLen+"piRspLen: "+struct.piRspLen+" pbRspData: "+Arrays.toString(struct.pbRspData));
        int res = CLNative.CL_iAPDU(struct.iCmdLen, struct.pbCmdData, struct.iMaxRspLen, struct.piRspLen, struct.pbRspData);
        if(res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        return res;
    }

    /**
     * Sets an Application ID that will be selected during the application selection procedure.
     * @param struct the information about the application.
     * @return the result of operation.
     * @see Error
     */
    public int setApplicationID(DefAppDTO struct) throws CLException{
        Log.d(TAG, "CL_iDefApp");
        // bKernel selects the kernel that handles this AID.
        int res = CLNative.CL_iDefApp(struct.iRef, struct.iAID_Len, struct.pbAID, struct.iRefData, struct.bKernel);
        if(res == Error.CL_JNIERR.getValue()) throw new CLException(Error.CL_JNIERR);
        return res;
    }

    /**
     * Sets application specific tags and data that will be used during the transaction.
     * @param struct the information about the tag.
     * @return the result of operation.
     * @see Error
     */
    public int setApplicationTag(DefDataDTO struct) throws CLException{
        Log.d(TAG, "CL_iDefData");
        int res = CLNative.CL_iDefData(struct.iId, struct.uiTag.getValue(), struct.iLen, struct.pbValue);
        // The result is logged on both paths, and only CL_JNIERR throws.
        if(res == Error.CL_JNIERR.getValue()) {
            Log.d(TAG, "CL_iDefData result: "+res);
            throw new CLException(Error.CL_JNIERR);
        }
        Log.d(TAG, "CL_iDefData result: "+res);
        return res;
    }

    /**
     * Sets the directory where the kernel files are located.
     * @param context The context whose files directory is used.
     */
    public void setDirectory(Context context) throws CLException{
        CLNative.setPrivateDir(context.getFilesDir().getAbsolutePath() + "/");
    }

    /**
     * Sets LED value.
     * @param led the LED to be changed.
     * @param state on or of state.
     * @return the result of operation.
     * @see Error
     */
    public int setLED(final Led led, final char state)
            throws CLException
    {
        Log.d(TAG, "CL_iSetLED - eLed: "+led+" fOnOff: "+state);
        // The state is passed as a char straight to the native layer.
        return CLNative.CL_iSetLED(led, state);
    }

    /**
     * Prepares Contactless Subsystem for a new transaction cycle.
     * @exception CLException error occurred when call the function, the error code is provided by the object.
     */
    public int startTransaction() throws CLException
    {
        Log.d(TAG, "CL_iStartTransaction");
        return CLNative.CL_iStartTransaction();
    }

    /**
     * Get the version of the kernel.
     * @param inKernelId defines the kernel id
     * @return a string containing the kernel version.
     */
    public String version(final KernelVersion inKernelId) throws CLException{
        logger.debug("Cl_Version - bKernelId: " + inKernelId.getValue());
        // The kernel value is narrowed to a byte, so only its low 8 bits reach the native layer.
        return CLNative.CL_Version((byte) inKernelId.getValue());
    }

}
