// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi;

import android.content.Context;

import br.com.alvonia.gedi.impl.Gedi;
import br.com.alvonia.gedi.interfaces.IGEDI;

/** Entry point: init(context) once, then getInstance(context) for the device handle. */
public abstract class GEDI implements IGEDI {
    private static GEDI instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Gedi(context);
        }
    }

    public static synchronized IGEDI getInstance(Context context) {
        init(context);
        return instance;
    }
}
