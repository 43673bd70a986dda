// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.impl;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.interfaces.IKBD;
import br.com.alvonia.gedi.interfaces.IKMS;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/**
 * The device handle GEDI.getInstance returns. Its printer is the project's Prntr over a PrinterManager
 * that lays the printed rows out on a receipt bitmap; the key store holds no keys (keys are injected
 * into the secure module of a real terminal only).
 */
public class Gedi extends GEDI {
    /** The context GEDI was started with; Prntr hands it to PrinterManager.printerTemperature. */
    public static Context activityPrinter;

    private final PrinterManager printerManager;
    private final Prntr prntr;
    private final Set<String> keys = new HashSet<>();
    private GEDI_KBD_st_Info keyboard;

    public Gedi(Context context) {
        activityPrinter = context;
        printerManager = new PrinterManager(context);
        prntr = new Prntr(printerManager);
    }

    /** The printer the receipts come out of (to look at what was printed). */
    public PrinterManager getPrinterManager() {
        return printerManager;
    }

    @Override
    public IPRNTR getPRNTR() {
        return prntr;
    }

    @Override
    public IKMS getKMS() {
        return new IKMS() {
            @Override
            public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE keyPurpose, int keyIndex) {
                return keys.contains(keyType + "/" + keyPurpose + "/" + keyIndex);
            }
        };
    }

    @Override
    public IKBD getKBD() {
        return new IKBD() {
            @Override
            public void Set(GEDI_KBD_st_Info info) {
                keyboard = info;
            }
        };
    }
}
