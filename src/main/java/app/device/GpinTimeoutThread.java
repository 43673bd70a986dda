/*
 * Background thread that waits for the PPComp's initialize thread to end, then passes the GPin
 * timeout to PPCompNative.
 */
package app.device;

import br.com.alvonia.ppcomp.PPComp;
import br.com.alvonia.ppcomp.PPCompNative;

public class GpinTimeoutThread extends Thread {

    public final PPComp comp;
    public final int timeout;

    public GpinTimeoutThread(PPComp comp, int timeout) {
        this.comp = comp;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // If interrupted while waiting, the timeout is never set and the exception is only
            // printed.
            comp.mInitializeThread.join();
            PPCompNative.PP_SetGPinTout(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
