package com.lanvitix.rifa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import com.lanvitix.jb_clube.GameTest;
import com.lanvitix.jb_clube.R;

import org.junit.Test;

/** Rifa from the function menu against the stand-in: a sale, then its tickets and results. */
public class RifaRunTest extends GameTest {

    @Test
    public void saleThenTicketsAndResults() {
        launch();
        // WhatsApp installed (the app looks for its icon): the ticket's preview offers it
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.whatsapp", new ColorDrawable());
        loginToMenu("agente", "1234");
        open("Rifa");
        item("Rifa da Moto");
        click("Jogar");
        assertNotNull(text("Escolha ao menos um número"));
        click("OK");
        setText(R.id.editTextNumber2, "12");
        click("Adicionar");
        setText(R.id.editTextNumber2, "12");
        click("Adicionar");
        assertNotNull(text("Número inválido ou já escolhido: 12"));
        click("OK");
        click("Surpresinha");
        assertNotNull(text("Valor total: R$10,00"));   // two numbers at the raffle's price
        click("Jogar");
        click("Sim");
        settle();
        String code = shown("Código: ").replace("Código: ", "");
        assertTrue(code, code.startsWith("7"));
        assertNotNull(text("0012 "));
        String id = shown("Bilhete Id:").replace("Bilhete Id:", "");
        click(R.id.buttonWhatsapp);                    // share, then give up on the form
        click("Cancelar");
        assertTrue("Imprimir enabled again", view(R.id.buttonPrint).isEnabled());
        int printed = prints();
        click("Imprimir");
        assertEquals(printed + 1, prints());
        click("Fechar");
        activity.onBackPressed();
        settle();

        open("Bilhetes");
        select("Rifa");
        item("Bilhete " + id);
        assertNotNull(text("Código: " + code));
        click("Imprimir");
        assertEquals(printed + 2, prints());
        click("Fechar");
        activity.onBackPressed();
        settle();

        open("Resultados");
        select("Rifa");
        date(2);
        assertNotNull(text("0417"));
        click("Imprimir");
        assertEquals(printed + 3, prints());
    }

    /** A rotation while the sold ticket is shown rebuilds the screen: the ticket is shown again, prints and closes. */
    @Test
    public void ticketShownAgainAfterARotation() {
        launch();
        loginToMenu("agente", "1234");
        open("Rifa");
        item("Rifa da Moto");
        click("Surpresinha");
        click("Jogar");
        click("Sim");
        settle();
        String code = shown("Código: ");
        controller.recreate();
        activity = controller.get();
        settle();
        assertNotNull(text(code));
        int printed = prints();
        click("Imprimir");
        assertEquals(printed + 1, prints());
        click("Fechar");
        assertNull(text(code));
    }
}
