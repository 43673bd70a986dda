// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.interfaces.IPRNTR;

/** Base of the printer implementations (br.com.alvonia.gedi.impl.Prntr). */
public abstract class PRNTR implements IPRNTR {
}
