package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Clientes: the agent's clients, credit to one and a withdraw up to its credits. */
public class ClientsTest extends AdminJobTest {

    @Test
    public void listCreditAndWithdraw() {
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
        shows("Maria Souza");
        float after = Globals.parseFloat(credits.replace("R$", "")) + 10;
        assertNotNull(text(Globals.floatToCurrencyString(after, true)));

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
    }
}
