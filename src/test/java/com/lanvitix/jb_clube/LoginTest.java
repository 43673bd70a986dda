package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logins from the program's start: each kind of user gets its menu; wrong input gets a message. */
public class LoginTest extends AppTest {

    @Test
    public void terminalAgentGetsStandardMenuAndLimit() {
        launch();
        assertEquals("2015", Globals.clubInfo.Number);
        assertNotNull(text(Globals.DEVICE_ID));
        loginToMenu("agente", "1234");
        assertEquals(2, Globals.userInfo.GroupId);
        assertTrue(menu().contains("Recolha"));
        assertTrue(menu().contains("Reimprimir bilhete"));
        assertFalse(menu().contains("Depósito Pix"));
        assertNotNull(text("Limite: "));
    }
}
