package br.com.alvonia.libhcl;

import br.com.alvonia.libhcl.enums.Led;

/**
 * Class wrapper for JNI calls to the Contactless Library.<br/>
 * Responsible for the communication with the hcl.so, doesn't perform any data processing
 *
 */
public class CLNative {

    static  {
        // The static initialiser loads libhcl.so once, before the first native method runs.
        try {
            System.loadLibrary("hcl");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the See Phone Flag.
     * @param flag see phone flag.
     * @return error code.
     */
    public static synchronized native int getSeePhoneFlag(final int[] flag);

    /**
     * Set See Phone Flag.
     * @param outcome outcome of transaction.
     * @param flag see phone flag.
     * @return error code.
     */
    public static synchronized native int setSeePhoneFlag(final byte[] outcome, final int flag);

    /**
     * Aborts the current operation.
     * @return the result of operation.
     */
    public static synchronized native int PP_Abort();

    /**
     * Sets the private directory used by the library.
     * @param dir directory path.
     */
    public static synchronized native void setPrivateDir(final String dir);

    /**
     * Activates the card in the reader's field and reads its ATR.
     *
     * @param pbATR activation result.
     * @param uiBuffLen size of the buffer.
     * @param puiByteSent length of the ATR.
     * @return the result of operation.
     */
    public static synchronized native int CL_iActivate(char[] pbATR, short uiBuffLen, short[] puiByteSent);

    /**
     * Verifies whether or not the card is still in the reader's field.
     *
     * @return the result of the verification.
     */
    public static synchronized native int CL_iCheckCard();

    /**
     * Complete EMV transaction.
     * @param onlineResult authorization result.
     * @param result transaction result.
     * @return the result of operation.
     */
    public static synchronized native int CL_iCompleteTransaction(final int[] onlineResult, final byte[] result);

    /**
     * Sets an Application ID that will be selected during the application selection procedure.
     * @param iId application reference.
     * @param iLen AID length.
     * @param pbAID AID data.
     * @param iRefData data reference.
     * @param bKernel kernel id.
     * @return the result of operation.
     */
    public static synchronized native int CL_iDefApp(final int iId, final int iLen, final byte[] pbAID, final int iRefData, final byte bKernel);

    /**
     * Sets application specific tags and data that will be used during the transaction.
     * @param iId contactless id structure.
     * @param uiTag tag to set.
     * @param iLen length of the tag.
     * @param pbValue tag value.
     * @return the result of operation.
     */
    public static synchronized native int CL_iDefData(final int iId, final int uiTag, final int iLen, final byte[] pbValue);

    /**
     * Gets the value of a specific EMV tag.
     * @param uiTag tag to read.
     * @param pbValue tag value.
     * @param piLen tag value length
     * @return the result of operation.
     */
    public static synchronized native int CL_iGetData(final int uiTag, final byte[] pbValue, final byte[] piLen);

    /**
     * Gets the result of the transaction to be displayed to the user and checks which action was done by the user.
     * @param piResult result code.
     * @param piCVMStat CVM status.
     * @return the result of operation.
     */
    public static synchronized native int CL_iGetResult(final byte[] piResult, final byte[] piCVMStat);

    /**
     * Initializes Contactless Subsystem.
     * @param piKernelID kernel id.
     * @return error code.
     */
    public static synchronized native int CL_iInit(final int[] piKernelID);

    /**
     * Power Off Contactless Reader.
     */
    public static synchronized native void CL_iPowerOff();

    /**
     * Power On Contactless Reader.
     * @return error code.
     */
    public static synchronized native int CL_iPowerOn();

    /**
     * Process the transaction through the card callbacks and retrieves the kernel id of the application selected by the card.
     * @param ref transaction reference.
     * @param label label buffer.
     * @return the result of operation.
     */
    public static synchronized native int CL_iProcessTransaction(final int[] ref, final byte[] label);


    /**
     * Sets LED value.
     * @param eLed the LED to be changed.
     * @param fOnOff on or of state.
     * @return the result of operation.
     */
    public static synchronized native int CL_iSetLED(final Led eLed, final char fOnOff);

    /**
     * Prepares Contactless Subsystem for a new transaction cycle.
     * @return error code.
     */
    public static synchronized native int CL_iStartTransaction();

    /**
     * Transmits an APDU to the card during application processing.
     * @param iCmdLen command length.
     * @param pbCmdData command to send.
     * @param iMaxRspLen maximum response length.
     * @param piRspLen response length.
     * @param pbRspData response.
     * @return the result of operation.
     */
    public static synchronized native int CL_iAPDU(final short iCmdLen, final char[] pbCmdData, final short iMaxRspLen, final short piRspLen, final char[] pbRspData);

    /**
     * Get the version of the kernel.
     * @param bKernelId kernel id.
     * @return the kernel version.
     */
    public static synchronized native String CL_Version(final byte bKernelId);

}
