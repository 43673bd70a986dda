/*
 * Runs the PPComp setup in order: stores a GEDI instance, calls PP_InitLib, sets the directory,
 * calls PP_Open, then looks up the HCL class by reflection and calls its static init with the
 * context.
 */
package app.device;

import android.content.Context;

import java.lang.reflect.Method;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.ppcomp.PPComp;
import br.com.alvonia.ppcomp.PPCompNative;

public class PPCompInitThread extends Thread {

    public final PPComp comp;

    public PPCompInitThread(PPComp comp) {
        this.comp = comp;
    }

    @Override
    public void run() {
        PPComp.setGedi(comp, (GEDI) GEDI.getInstance(comp.mContext));

        PPCompNative.PP_InitLib();

        comp.SetDirectory();
        PPCompNative.PP_Open("01");

        // Any failure in the reflective call, such as the class being absent, is printed, and the
        // thread still ends normally after the earlier setup.
        try {
            // Gerenciador de dispostivos.
            final Class dm = Class.forName("br.com.alvonia.libhcl.HCL");

            // Obtem referencia ao metodo.
            final Method init = dm.getMethod("init",
                    Context.class);

            // chama o metodo.
            init.invoke(null, comp.mContext);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
