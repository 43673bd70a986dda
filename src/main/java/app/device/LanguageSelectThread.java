/*
 * Background thread that, once the PPComp's initialize thread has ended, passes the chosen
 * LANGUAGE's value to PPCompNative's language selection.
 */
package app.device;

import br.com.alvonia.ppcomp.PPComp;
import br.com.alvonia.ppcomp.PPCompNative;
import br.com.alvonia.ppcomp.enums.LANGUAGE;

public class LanguageSelectThread extends Thread {

    public final PPComp comp;
    public final LANGUAGE language;

    public LanguageSelectThread(PPComp comp, LANGUAGE language) {
        this.comp = comp;
        this.language = language;
    }

    @Override
    public void run() {
        try {
            // Joining first keeps the selection from running before initialization ends; an
            // interrupt skips the selection and only prints the exception.
            comp.mInitializeThread.join();
            PPCompNative.PP_SelectLanguage(this.language.getValue());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
