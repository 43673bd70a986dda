package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** Logins from the program's start: each kind of user gets its menu; wrong input gets a message. */
public class LoginTest extends AppTest {

    @Test
    public void terminalAgentGetsStandardMenuAndLimit() {
        launch();
        // The club lookup fills clubInfo before any login, and the device id already shows on the
        // login screen.
        assertEquals("2015", Globals.clubInfo.Number);
        assertNotNull(text(Globals.DEVICE_ID));
        loginToMenu("agente", "1234");
        assertEquals(2, Globals.userInfo.GroupId);
        assertTrue(menu().contains("Recolha"));
        assertTrue(menu().contains("Reimprimir bilhete"));
        assertFalse(menu().contains("Depósito Pix"));
        assertNotNull(text("Limite: R$1.000,00"));
    }

    @Test
    public void onlineUsersGetOnlineMenu() {
        // Both online user kinds run in one test, so the activity is torn down at the end of each
        // round and the next launch builds a fresh one.
        for (String user : new String[] {"cliente", "agonline"}) {
            launch();
            loginToMenu(user, "1234");
            assertTrue(user, menu().contains("Depósito Pix"));
            assertTrue(user, menu().contains("Saque Pix"));
            assertFalse(user, menu().contains("Recolha"));
            assertNull(user, text("Limite: "));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void adminLoginGetsAdminMenu() {
        launch();
        click(R.id.imageButton3); // the login dialog's admin button
        click(R.id.imageButton3); // the admin dialog's Voltar: back to the login dialog
        // Leaving the admin dialog must bring back the LoginDialogFragment itself under its tag.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_login") instanceof LoginDialogFragment));
        click(R.id.imageButton3);
        // The admin login also carries an agent's username, typed here into editText3.
        setText(R.id.editText3, "agente");
        loginToMenu("admin", "admin1");
        assertEquals("admin", Globals.adminInfo.Username);
        assertEquals("[Recolha]", menu().toString());
        View recolha = find(activity.getWindow().getDecorView(), v -> v instanceof com.lanvitix.jb_clube.classes.GlyphButton);
        // With Recolha the only menu entry, its button must take half of its parent's width rather
        // than all of it.
        assertEquals("a lone button keeps half its row", ((View) recolha.getParent()).getWidth() / 2, recolha.getWidth());
    }

    @Test
    public void adminLoginWithServerDownEndsWithMessage() throws Exception {
        launch();
        click(R.id.imageButton3);
        setText(R.id.editText3, "agente");
        // The server is restarted on its old port in finally because the app's server URLs were
        // set once with that port, so later tests still reach it.
        int port = server.port();
        server.stop();
        try {
            login("admin", "admin1");
            assertTrue(waitFor(() -> text("Erro") != null));
            // The wait dialog must be gone, not left showing over the error.
            assertNull(text("Aguarde"));
        } finally {
            server = standin.StandInServer.start(port);
        }
    }

    @Test
    public void emptyFieldsAndWrongPasswordGetMessages() {
        launch();
        login("", "");
        assertNotNull(text("Digite o usuário"));
        click("OK");
        login("agente", "");
        assertNotNull(text("Digite a senha"));
        click("OK");
        login("agente", "4321");
        assertNotNull(text("Usuário ou senha incorreta"));
        click("OK");
        // After the refusals no user is stored and the login dialog still shows.
        assertNull(Globals.userInfo);
        assertNull(text("Aguarde"));
        assertNotNull(text("Entrar"));
    }

    @Test
    public void statusKeepsPollingAfterASaleSetsTheBalance() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        org.json.JSONObject agent = server().user("agente");
        double balance = agent.getDouble("balance");
        try {
            // An update is started and the balance then set directly, as a sale's answer would, to
            // check that the ticker keeps polling afterward.
            Globals.loginStatus.update(); // a status tick is in flight when the sale's answer sets the balance
            Globals.loginStatus.blindUpdateLayout((float) balance - 1);
            agent.put("balance", 1234); // the limit changes on the server: the next tick shows it
            tick();
            assertTrue("screen: " + texts(), waitFor(() -> text("Limite: R$1.234,00") != null));
        } finally {
            agent.put("balance", balance);
        }
    }
}
