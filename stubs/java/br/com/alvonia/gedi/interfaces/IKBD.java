// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/** Secure keyboard: binds on-screen buttons to the PIN entry. */
public interface IKBD {
    void Set(GEDI_KBD_st_Info info) throws GediException;
}
