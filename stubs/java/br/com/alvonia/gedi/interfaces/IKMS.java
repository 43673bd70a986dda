// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.exceptions.GediException;

/** Key management system of the secure module. */
public interface IKMS {
    boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE keyPurpose, int keyIndex) throws GediException;
}
