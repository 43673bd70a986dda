/*
 * Creates the EmvCoreClient off the calling thread and stores it in Main.emv. Main.context must
 * already be set, or run throws on the null.
 */
package bribevan;

import br.com.alvonia.epwp.Main;

public final class EmvInitThread extends Thread {

    public final void run() {
        Main.emv = new EmvCoreClient(Main.context.getApplicationContext());
    }
}
