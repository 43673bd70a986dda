/*
 * Static entry points that each forward their arguments and result unchanged to Main, with no
 * processing of their own. Only addAID and setCAPK are synchronized, and both lock the HCL class,
 * so those two never run at the same time. Every other method runs without a lock. The logger,
 * tagged "libHCL|Main", is used only by init.
 */
package br.com.alvonia.libhcl;

import android.content.Context;

import br.com.alvonia.epwp.Main;

import bribevan.StringUtils;

public class HCL {
    public static final String TAG = StringUtils.newStringBuilder("libHCL|").append("Main").toString();
    public static final Logger logger = Logger.getLogger(TAG);

    /**
     * Locks HCL.class, the same monitor as setCAPK, so adding an AID cannot overlap a CAPK load
     * made through this class.
     */
    public static synchronized int addAID(final int maxLen, final byte[] aidRID)
    {
        return Main.addAID(maxLen, aidRID);
    }

    public static int combinationSelection(final byte[] szCombination)
    {
        return Main.combinationSelection(szCombination);
    }

    public static int deleteAIDs()
    {
        return Main.deleteAIDs();
    }

    public static int deleteCAPKs()
    {
        return Main.deleteCAPKs();
    }

    public static int deleteConfs(final byte bType)
    {
        return Main.deleteConfs(bType);
    }

    public static int getOutcome(final byte[] status,
                                 final byte[] ucOutCome,
                                 final byte[] ucStart){
        return Main.getOutcome(status,ucOutCome,ucStart);
    }

    /**
     * puiLen is an array, so the callee can write a length back through it.
     */
    public static int getTLV(final int uiTag, final byte[] pbData,
                             final int[] puiLen){
        return Main.getTLV(uiTag, pbData, puiLen);
    }

    public static void init(Context context) {
        logger.debug("Init.");
        Main.init(context);
    }

    public static int kernelActivation() {
        return Main.kernelActivation();
    }

    public static synchronized int setCAPK(byte[] pCAPK) {
        return Main.setCAPK(pCAPK);
    }

    public static int setCAPKRevoke(final byte[] ucEnable, final int uiRID,
                                    final byte[] ucIndex){
        return Main.setCAPKRevoke(ucEnable, uiRID, ucIndex);
    }

    public static int setExceptPAN(final byte[] pucData){
        return Main.setExceptPAN(pucData);
    }

    public static int setPID(final byte[] pucPIDData)
    {
        return Main.setPID(pucPIDData);
    }

    public static int setTermConfig(final byte[] pucTermConf)
    {
        return Main.setTermConfig(pucTermConf);
    }

}
