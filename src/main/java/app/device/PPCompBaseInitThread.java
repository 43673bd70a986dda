/*
 * Sets up a PPCompBase off the calling thread: stores a GEDI instance for its context, calls
 * PP_InitLib, sets the directory, then calls PP_Open with "01".
 */
package app.device;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.ppcomp.PPCompBase;
import br.com.alvonia.ppcomp.PPCompNative;

public class PPCompBaseInitThread extends Thread {

    public final PPCompBase base;

    public PPCompBaseInitThread(PPCompBase base) {
        this.base = base;
    }

    @Override
    public void run() {
        PPCompBase.setGedi(base, (GEDI) GEDI.getInstance(base.mContext));

        PPCompNative.PP_InitLib();

        base.SetDirectory();
        PPCompNative.PP_Open("01");
    }
}
