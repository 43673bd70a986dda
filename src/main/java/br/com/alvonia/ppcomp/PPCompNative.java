/*
 * Declares the Java side of the native ppcomp library. The class loads the library once, when it
 * is initialized, and exposes the library's functions as static native methods. These methods take
 * strings as inputs and byte arrays that the native code can write into. Most of them are static
 * synchronized, so they share the lock on the PPCompNative class and only one runs at a time
 * across threads. GetVersion, PP_InitLib, PP_SetDirectory, PP_DspCallbacks, PP_Abort,
 * PP_SetGPinTout and PP_SelectLanguage are not synchronized and can run while another thread holds
 * that lock.
 */
package br.com.alvonia.ppcomp;

public class PPCompNative {
    static {
        try {
            // Runs once, on first use of the class, before any native method can be bound.
            // System.loadLibrary maps the bare name to the platform file name, for example
            // libppcomp.so on Linux, and searches java.library.path.
            System.loadLibrary("ppcomp");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native String GetVersion();
    public static native void PP_InitLib();
    public static native int PP_SetDirectory(
        String   path);
    public static synchronized native int PP_Open(
        String                  portName);

    public static synchronized native int PP_Close(
        String                  portName);

    /**
     * Returns no status, so the only result a caller can see is whatever the native side writes
     * into responseTrama.
     */
    public static synchronized native void PP_SendCmd(
        String                  requestTrama,
        byte[]                  responseTrama);

    public static synchronized native int PP_Display(
        String                  message);

    /**
     * Hands a PPCompBase instance to native code. Because it is not synchronized, the call does
     * not wait for a synchronized call that is in progress.
     */
    public static native int PP_DspCallbacks(
        PPCompBase                 callbacks);

    public static synchronized native int PP_GenericCmd(
        byte[]                  apdu,
        byte[]                  chipAnwser);

    public static synchronized native int PP_StartGenericCmd(
        String                  apdu);

    public static synchronized native int PP_CheckEvent(
        byte[]                  events);

    public static synchronized native int PP_GetInfo(
        String                  params,
        byte[]                  response);

    public static synchronized native int PP_GetCard(
        byte[]                  timeout,
        byte[]                  response);

    /**
     * Takes no arguments, so any state it resumes from is held on the native side rather than
     * passed in from Java.
     */
    public static synchronized native int PP_ResumeGetCard();

    public static synchronized native int PP_RemoveCard(
        byte[]                  dataBytes);

    /**
     * Being unsynchronized, it does not wait for the class lock, so another thread can call it
     * while a synchronized call such as PP_GetCard is still running.
     */
    public static native int PP_Abort();

    public static synchronized native int PP_GetTimeStamp(
        String                  timestamps,
        byte[]                  timestamp);

    public static synchronized native int PP_GetPIN(
        byte[]                  parameters,
        byte[]                  encriptedPIN);

    public static synchronized native int PP_EncryptBuffer(
        String                  keyType,
        byte[]                  pin);

    public static synchronized native int PP_EncryptBufferEx(
        String                  randomOpts,
        byte[]                  pin);

    public static synchronized native int PP_ChipDirect(
        byte[]                  paramBytes);

    public static synchronized native int PP_GetKey();

    /**
     * Each of these three table-load methods takes the class lock only for its own call, so the
     * lock does not stop another thread from interleaving other calls between them.
     */
    public static synchronized native int PP_TableLoadInit(
        String                  registryName);

    public static synchronized native int PP_TableLoadRec(
        String                  recordNumber);

    public static synchronized native int PP_TableLoadEnd();

    public static synchronized native int PP_GoOnChip(
        byte[]                  paramBytes,
        byte[]                  dataBytes);

    public static synchronized native int PP_DefineWKPAN(
        String                  nomeWKPan,
        byte[]                  valueWKPan);

    public static synchronized native int PP_GetDUKPT(
        String                  searchNum,
        byte[]                  response);

    public static synchronized native int PP_GetCtlsVersion(
        byte[]                  version);

    public static synchronized native int PP_GetParameter(
        String                  parameter,
        byte[]                  response);

    public static synchronized native int PP_ChangeParameter(
        String                  parameter);

    public static synchronized native int PP_DisplayEx(
        String                  message);

    /**
     * The Start methods take only string inputs and return an int, so any data they produce has to
     * come back through a separate call that accepts a byte array.
     */
    public static synchronized native int PP_StartGetPIN(
        String                  parameters);

    public static synchronized native int PP_StartGetKey();

    public static synchronized native int PP_StartGetCard(
        String                  timeout);

    public static synchronized native int PP_StartCheckEvent(
        String                  event);

    public static synchronized native int PP_StartChipDirect(
        String                  input);

    public static synchronized native int PP_StartGoOnChip(
        String                  timeout,
        String                  cmd,
        String                  tags);

    /**
     * Takes two string inputs and writes its output through dataBytes, which the caller allocates;
     * native code writes into that same array.
     */
    public static synchronized native int PP_FinishChip(
        String                  timeout,
        String                  removeCard,
        byte[]                  dataBytes);

    public static synchronized native int PP_StartRemoveCard(
        String                  timeout);

    /**
     * Takes a plain int and returns nothing, so no status is reported; being unsynchronized, it
     * can run during another call.
     */
    public static native void PP_SetGPinTout(int seg);

    public static native void PP_SelectLanguage(int language);
}
