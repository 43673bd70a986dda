package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.ClientInfo;

import org.json.JSONObject;
import org.junit.Test;

/** Clientes: the agent's clients, credit to one, a withdraw up to its credits, a new client. */
public class ClientsTest extends AdminJobTest {

    @Test
    public void listCreditWithdrawAndNewClient() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcClients);
        shows("Maria Souza");
        assertNotNull(text("BLOQUEADO"));
        assertNull("the new-client button is hidden", view(R.id.button36));
        String credits = ((TextView) view(R.id.textView54)).getText().toString(); // the first row's

        row(R.id.lvClients, 0);
        click(R.id.button1);
        assertEquals("Digite um valor válido!", String.valueOf(((EditText) view(R.id.editText1)).getError()));
        setText(R.id.editText1, "10");
        click(R.id.button1);
        shows("Crédito realizado");
        click("OK");
        float after = Globals.parseFloat(credits.replace("R$", "")) + 10;
        shows(Globals.floatToCurrencyString(after, true)); // the reloaded list

        row(R.id.lvClients, 0);
        click(R.id.button2);
        setText(R.id.editText1, "100000");
        click(R.id.button1);
        assertEquals("Valor máximo de " + Globals.floatToCurrencyString(after), String.valueOf(((EditText) view(R.id.editText1)).getError()));
        setText(R.id.editText1, "10");
        click(R.id.button1);
        shows("Saque realizado");
        click("OK");
        shows(Globals.floatToCurrencyString(after - 10, true));

        // New client: FragmentClients hides its button (selectAuth) and keeps its listener.
        activity.findViewById(R.id.button36).performClick();
        waitIdle();
        setText(R.id.etName, "Ana Teste");
        setText(R.id.etPhone, "1199");
        setText(R.id.etPass, "4321");
        click(R.id.button1);
        assertEquals("Telefone inválido", String.valueOf(((EditText) view(R.id.etPhone)).getError()));
        setText(R.id.etPhone, "(11) 95555-4444");
        click(R.id.button1);
        shows("Cadastro realizado com sucesso");
        click("OK");
        assertTrue("Ana Teste listed", waitFor(() -> {
            ListView lv = (ListView) view(R.id.lvClients);
            for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (((ClientInfo) lv.getAdapter().getItem(i)).Name.equals("Ana Teste")) return true;
            return false;
        }));
    }

    /** A refusal of the client list that arrives after the screen was rebuilt (a rotation) is dropped by the old screen. */
    @Test
    public void clientListRefusedAfterARotation() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        refusedAfterARotation(() -> {
            View b = null;
            for (View r : roots()) if (b == null) b = find(r, v -> Integer.valueOf(R.id.funcClients).equals(v.getTag()));
            b.performClick();
        });
    }

    /** The same for a credit to a client: FragmentClient drops the refusal once rebuilt. */
    @Test
    public void creditRefusedAfterARotation() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcClients);
        shows("Maria Souza");
        row(R.id.lvClients, 0);
        setText(R.id.editText1, "10");
        refusedAfterARotation(() -> view(R.id.button1).performClick());
    }

    /** Asks while the stand-in is held; it answers only after the rotation, and refuses: the agent was blocked meanwhile. */
    private void refusedAfterARotation(Runnable ask) throws Exception {
        JSONObject agent = server().user("agente");
        Object status = agent.opt("status");
        try {
            synchronized (server()) {
                ask.run();
                shadowOf(Looper.getMainLooper()).idle();
                agent.put("status", 2);
                controller.recreate();
            }
            waitFor(() -> false, 100);
        } finally {
            agent.put("status", status);
        }
    }
}
