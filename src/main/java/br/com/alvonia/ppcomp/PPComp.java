/*
 * Extends PPCompBase with a lazily created shared instance whose setup runs on a PPCompInitThread
 * started by the constructor. Each setting method hands its work to a helper thread, or calls the
 * stored GEDI handle, and returns to the caller at once.
 */
package br.com.alvonia.ppcomp;

import app.device.GpinTimeoutThread;
import app.device.LanguageSelectThread;
import app.device.PPCompInitThread;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;
import br.com.alvonia.ppcomp.enums.LANGUAGE;

public class PPComp extends PPCompBase {

    /**
     * getInstance assigns this field only while it is still null, so every later call returns the
     * same object.
     */
    public static PPComp instance;

    /**
     * PP_SetKbd reads this handle, so it must be assigned first; a null value raises a
     * NullPointerException, which the catch there absorbs.
     */
    public GEDI gedi;

    // Stores the GEDI handle on the given instance and returns it.
    public static GEDI setGedi(PPComp comp, GEDI gedi) {
        comp.gedi = gedi;
        return gedi;
    }

    /**
     * The initialisation thread starts right away, so construction returns while setup may still
     * be in progress.
     */
    public PPComp(android.content.Context context) {

        mContext = context;
        mInitializeThread = new PPCompInitThread(this);
        mInitializeThread.start();

    }

    public PPComp(android.content.Context context, boolean wait) {

        this(context);

        if (wait) {

            try {
                // This blocks until initialisation finishes; if the wait is interrupted, the trace
                // is printed and the constructor returns anyway.
                mInitializeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The method is synchronized, so concurrent first calls build only one instance, and it always
     * passes wait=true, so the object it returns has finished initialisation.
     */
    public static synchronized PPComp getInstance(android.content.Context context) {

        if (instance == null) {
            instance = new PPComp(context, true);
        }

        return instance;
    }

    @Override
    public void PP_SetKbd(Button btn0, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5,
                          Button btn6, Button btn7, Button btn8, Button btn9, Button btnDot, Button btnClear,
                          Button btnEnter, Activity activity) {
        PPCompBase.logger.warn("PP_SetKbd()");

        // Any exception here, including one from a null gedi, is printed and not rethrown, so the
        // caller gets no signal that the keyboard was not set.
        try {
            gedi.getKBD().Set(new GEDI_KBD_st_Info(btn9, btn0, btn1, btn2, btn3, btn4,
                    btn5, btn6, btn7, btn8, btnDot, btnEnter,
                    btnClear, activity));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void PP_SelectLanguage(LANGUAGE eLang) {

        // This starts the thread and returns at once, so the language change finishes
        // asynchronously.
        new LanguageSelectThread(this, eLang).start();
    }


    @Override
    public void PP_SetGPinTout(int i32GPinTout) throws PPCompException {

        // The timeout is applied on its own thread, so the method returns before that thread runs,
        // and no exception from it reaches this method's throws clause.
        new GpinTimeoutThread(this, i32GPinTout).start();

    }

}
