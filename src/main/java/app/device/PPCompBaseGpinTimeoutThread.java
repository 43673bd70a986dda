/*
 * Same wait-then-set sequence, but for a PPCompBase: after its initialize thread ends, the GPin
 * timeout is passed to PPCompNative.
 */
package app.device;

import br.com.alvonia.ppcomp.PPCompBase;
import br.com.alvonia.ppcomp.PPCompNative;

public class PPCompBaseGpinTimeoutThread extends Thread {

    public final PPCompBase base;
    public final int timeout;

    public PPCompBaseGpinTimeoutThread(PPCompBase base, int timeout) {
        this.base = base;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            base.mInitializeThread.join();
            PPCompNative.PP_SetGPinTout(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
