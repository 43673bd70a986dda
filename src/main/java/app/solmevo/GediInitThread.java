/*
 * Fetches the GEDI instance for a context on a separate thread and stores it on the given GPOS
 * through GPOS.setGedi.
 */
package app.solmevo;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gpos.GPOS;

public class GediInitThread extends Thread {

	public final GPOS gpos;
	public final Context context;

	public GediInitThread(GPOS gpos, Context context) {
		this.gpos = gpos;
		this.context = context;
	}

	@Override
	public void run() {
		GPOS.setGedi(gpos, (GEDI) GEDI.getInstance(context));
	}
}
