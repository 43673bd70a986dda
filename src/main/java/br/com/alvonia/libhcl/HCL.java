package br.com.alvonia.libhcl;

import android.content.Context;

import br.com.alvonia.epwp.Main;

import bribevan.StringUtils;

public class HCL {
    /**
     * The tag resolves to "libHCL|Main".
     */
    public static final String TAG = StringUtils.newStringBuilder("libHCL|").append("Main").toString();
    public static final Logger logger = Logger.getLogger(TAG);

    public static synchronized int addAID(final int maxLen, final byte[] aidRID)
    {
        return addAID(maxLen, aidRID);
    }

    public static int combinationSelection(final byte[] szCombination)
    {
        return combinationSelection(szCombination);
    }

    public static int deleteAIDs()
    {
        return deleteAIDs();
    }

    public static int deleteCAPKs()
    {
        return deleteCAPKs();
    }

    public static int deleteConfs(final byte bType)
    {
        return deleteConfs(bType);
    }

    public static int getOutcome(final byte[] status,
                                 final byte[] ucOutCome,
                                 final byte[] ucStart){
        return getOutcome(status,ucOutCome,ucStart);
    }

    public static int getTLV(final int uiTag, final byte[] pbData,
                             final int[] puiLen){
        return getTLV(uiTag, pbData, puiLen);
    }

    /**
     * Forwards initialisation to Main with the given context.
     */
    public static void init(Context context) {
        logger.debug("Init.");
        Main.init(context);
    }

    public static int kernelActivation() {
        return kernelActivation();
    }

    public static synchronized int setCAPK(byte[] pCAPK) {
        return setCAPK(pCAPK);
    }

    public static int setCAPKRevoke(final byte[] ucEnable, final int uiRID,
                                    final byte[] ucIndex){
        return setCAPKRevoke(ucEnable, uiRID, ucIndex);
    }

    public static int setExceptPAN(final byte[] pucData){
        return setExceptPAN(pucData);
    }

    public static int setPID(final byte[] pucPIDData)
    {
        return setPID(pucPIDData);
    }

    public static int setTermConfig(final byte[] pucTermConf)
    {
        return setTermConfig(pucTermConf);
    }

}
