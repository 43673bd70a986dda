/*
 * Waits for a PPCompBase's initialize thread to end, then selects the given LANGUAGE through
 * PPCompNative by its numeric value.
 */
package app.device;

import br.com.alvonia.ppcomp.PPCompBase;
import br.com.alvonia.ppcomp.PPCompNative;
import br.com.alvonia.ppcomp.enums.LANGUAGE;

public class PPCompBaseLanguageThread extends Thread {

    public final PPCompBase base;
    public final LANGUAGE language;

    public PPCompBaseLanguageThread(PPCompBase base, LANGUAGE language) {
        this.base = base;
        this.language = language;
    }

    @Override
    public void run() {
        try {
            // An interrupt while waiting skips the language selection and only prints the
            // exception.
            base.mInitializeThread.join();
            PPCompNative.PP_SelectLanguage(this.language.getValue());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
