package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A sale the stand-in refuses (more than the client's R$200,00 balance): the game shows the server's message and keeps the slip. */
public class GamesRefusedSaleTest extends GameTest {

    @Test
    public void overBalanceShowsServerMessage() {
        launch();
        loginToMenu("cliente", "1234");

        open("Futebol Fácil");
        click(R.id.button);                            // "Modalidades" for a client
        click("DFF");
        for (int key : new int[]{R.id.button0, R.id.button3, R.id.button0, R.id.button7}) click(key);
        click(R.id.imageView);
        for (int key : new int[]{R.id.button3_1, R.id.button0_1, R.id.button0_1, R.id.button0_1, R.id.button0_1}) click(key);
        click(R.id.imageView);
        click(R.id.imageView);
        click("Fechar");
        item("Futebol");
        item("FF Tarde");
        // The total on this button is above the client's balance, so the server refuses the sale.
        click("OK - R$300,00");
        click("Sim");
        settle();
        assertNotNull(text("Saldo insuficiente"));
        // With no failure marker and no ticket code, the refusal shows only as the server's text
        // and not as a placed ticket.
        assertNull(text("NOK"));
        assertNull(text("Código: "));
        click("OK");
        // After OK the slip is still filled in.
        assertNotNull(text("DFF - Duque FF"));
        click(R.id.button11);                          // "Limpar": clear the slip, then back
        click("Sim");
        click(R.id.button11);

        open("Super 4");
        setText(R.id.editTextNumber3, "60");           // four games at R$60,00
        // Surpresinha draws from Prizes, so the test waits until they have loaded.
        assertTrue(waitFor(() -> com.lanvitix.super4.classes.DataSource.Prizes != null));
        click("Surpresinha");
        click("Jogar");
        item("Super4");
        click("Super4 21h");
        click(R.id.button11);
        assertTrue(waitFor(() -> text("Saldo insuficiente") != null));
        assertNull(text("NOK"));
        // The slip's numbers stay on screen after the refusal.
        assertNotNull(text("Bola 5: "));
        click("OK");
        click("Limpar");                               // leave no slip behind
    }
}
