package br.com.alvonia.gpos;

import app.solmevo.GediInitThread;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gpos.constants.KeyPurpose;
import br.com.alvonia.gpos.constants.KeyType;

/**
 * Facade over GEDI. The gedi field is filled in asynchronously by the init thread started in the
 * constructor.
 */
public class GPOS {
    /**
     * Volatile so that an assignment made on the init thread through setGedi is visible to the
     * threads calling this object.
     */
    public volatile GEDI gedi;

    /** The thread that sets gedi; calls wait for it. */
    private final Thread initThread;

    /**
     * Hook the init thread uses to publish the GEDI instance. It returns the same instance for
     * chaining.
     */
    public static GEDI setGedi(GPOS gpos, GEDI gedi) {
        gpos.gedi = gedi;
        return gedi;
    }

    public GPOS(Context context) {

        // Returns at once. GEDI initialisation continues on the new thread, so gedi may still be
        // null after construction; KeyPresenceTest waits for it.
        initThread = new GediInitThread(this, context);
        initThread.start(); // inicia thread -> inicializa GEDI

    }

    /**
     * Waits for the init thread, then translates the local enums to GEDI enums by their int
     * values. A GediException or an interrupted wait is rethrown unchecked, so callers never see
     * false for a failed query.
     */
    public boolean KeyPresenceTest(KeyType k_type, KeyPurpose k_purpose, int k_ID){
        boolean k_pt = false;
        try {
           initThread.join();
           k_pt = gedi.getKMS().KeyPresenceTest(GEDI_KMS_e_KEYTYPE.valueOf(k_type.getValue()), GEDI_KMS_e_KEYPURPOSE.valueOf(k_purpose.getValue()),  k_ID);
        } catch (GediException | InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException("KeyPresenceTest error.", e);
        }


        return k_pt;
    }



}
