/*
 * Checks three outcomes of PPCompException.throwForErrorCode. Some codes return quietly. Mapped
 * codes throw a specific subclass with its type and description. Any other code throws the base
 * class with a generic description and logs a line.
 */
package br.com.alvonia.ppcomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import br.com.alvonia.ppcomp.exceptions.PPCompCancelException;
import br.com.alvonia.ppcomp.exceptions.PPCompCardNotEffectException;
import br.com.alvonia.ppcomp.exceptions.PPCompNotifyException;
import br.com.alvonia.ppcomp.exceptions.PPCompTimeoutException;

/** Return codes of the pinpad library mapped to exceptions (PPCompException.throwForErrorCode). */
@RunWith(RobolectricTestRunner.class)
public class PPCompExceptionTest {

    /**
     * Returns the thrown exception so each test can check its class and fields. A code that throws
     * nothing fails the test.
     */
    private static PPCompException thrown(int code) {
        try {
            PPCompException.throwForErrorCode(code);
        } catch (PPCompException e) {
            return e;
        }
        fail("no exception for " + code);
        // fail throws AssertionError, so this return is never reached and only satisfies the
        // compiler.
        return null;
    }

    @Test
    public void successOpenAndNotOpenCodesDoNotThrow() throws PPCompException {
        for (int code : new int[]{0, 4, 8, 14, 15}) {
            PPCompException.throwForErrorCode(code);
        }
    }

    @Test
    public void codesMapToTheirExceptionWithCodeAndDescription() {
        PPCompException cancel = thrown(13);
        assertSame(PPCompCancelException.class, cancel.getClass());
        // For the cancel code, the error type 8101 is a separate number from the return code 13.
        assertEquals(8101, cancel.mErrorType);
        assertEquals("Operação cancelada pelo operador.", cancel.getDescription());

        assertSame(PPCompTimeoutException.class, thrown(12).getClass());
        assertSame(PPCompNotifyException.class, thrown(2).getClass());

        PPCompException notEffective = thrown(74);
        assertSame(PPCompCardNotEffectException.class, notEffective.getClass());
        // For this subclass, getErrorCode gives back the return code unchanged.
        assertEquals(74, notEffective.getErrorCode());
        assertEquals("Cartão ainda não efetivo, data de ativação posterior à data atual", notEffective.getDescription());
    }

    @Test
    public void unmappedCodesGiveThePlainExceptionWithTheCode() {
        PPCompException e = thrown(23);
        assertSame(PPCompException.class, e.getClass());
        assertEquals(23, e.getErrorCode());
        assertEquals("Error 23", e.getDescription());
        assertEquals("PPCompException(23): Error 23", e.toString());
        // The log message must equal toString's text and be the first entry Robolectric captured
        // under the tag "PPCompException".
        assertEquals("PPCompException(23): Error 23", ShadowLog.getLogsForTag("PPCompException").get(0).msg); // AppLogger's line
    }
}
