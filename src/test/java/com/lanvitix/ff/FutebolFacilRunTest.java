package com.lanvitix.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvitix.jb_clube.GameTest;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.Globals;

import org.junit.Test;

/** Futebol Fácil from the function menu against the stand-in: a sale, then its tickets, raffles and results. */
public class FutebolFacilRunTest extends GameTest {

    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    private static final int[] AMOUNT_KEYS = {R.id.button0_1, R.id.button1_1, R.id.button2_1, R.id.button3_1, R.id.button4_1,
            R.id.button5_1, R.id.button6_1, R.id.button7_1, R.id.button8_1, R.id.button9_1};

    private static void type(int[] keys, String digits) {
        for (char c : digits.toCharArray()) click(keys[c - '0']);
    }

    /** Bola de Ouro (4tes) has the fixed draw 1: choosing it shows that draw, not the default 1e2e3e4e5. */
    @Test
    public void fixedDrawsOfABetType() {
        launch();
        loginToMenu("agente", "1234");
        com.lanvitix.ff.classes.Betslip.getCurrent().clear();
        open("Futebol Fácil");
        click(R.id.button);
        click("4tes");
        assertEquals("1", ((android.widget.TextView) view(R.id.textView18)).getText().toString());
    }

    @Test
    public void saleThenTicketsRafflesAndResults() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        com.lanvitix.ff.classes.Betslip.getCurrent().clear();   // a slip an earlier test left (e.g. a repeated ticket)
        float balance = (float) server().user("agente").getDouble("balance"); // other tests may have sold before
        open("Futebol Fácil");
        click(R.id.button);                            // the slip's bet types button
        click("DFF");
        click(R.id.imageView);                         // OK with no numbers
        assertNotNull(text("DIGITE O JOGO!"));
        type(KEYS, "0307");                            // a duque by hand
        click("Surpresinha");                          // and one by surprise
        assertNotNull(text("Qtde.: 2"));
        click(R.id.imageView);
        type(AMOUNT_KEYS, "60000");                    // R$600,00: over the region's maximum of R$500,00
        click(R.id.imageView);
        assertNotNull(text("Aposta máxima R$500,00"));
        click("OK");
        click("Limpar");
        type(AMOUNT_KEYS, "200");
        click(R.id.imageView);
        click("Cada");
        assertNotNull(text("CONFIRME NOVAMENTE"));
        click(R.id.imageView2);                        // Voltar at the confirmation: back to the amount
        assertNotNull(text("DIGITE O VALOR"));
        type(AMOUNT_KEYS, "200");
        click(R.id.imageView);                         // the amount again, then the confirmation
        click(R.id.imageView);                         // part to the slip
        assertNotNull(text("DFF - Duque FF"));
        assertEquals("R$4,00", ((android.widget.TextView) view(R.id.textView4)).getText().toString());
        click("Vale");                                 // an extra on the same numbers
        click("DFF");
        type(AMOUNT_KEYS, "100");
        click(R.id.imageView);
        click(R.id.imageView);
        assertNotNull(text("Vale DFF - Vale Duque FF"));
        assertEquals("R$5,00", ((android.widget.TextView) view(R.id.textView4)).getText().toString());

        click("Fechar");
        click(R.id.button25);                          // Cancelar in the raffles: Fechar works again
        assertTrue(view(R.id.button10).isEnabled());
        click("Fechar");
        item("Futebol");
        item("FF Noite");
        click("OK - R$5,00");
        click("Não");                                  // declined at the confirmation: Fechar works again
        assertTrue(view(R.id.button10).isEnabled());
        click("Fechar");
        item("Futebol");
        item("FF Noite");
        click("OK - R$5,00");
        click("Sim");
        settle();
        String code = shown("Código: ").replace("Código: ", "");
        assertTrue(code, code.startsWith("9"));
        String id = shown("Bilhete Id:").replace("Bilhete Id:", "");
        int printed = prints();
        click("Imprimir");
        assertEquals(printed + 1, prints());
        click("Fechar");
        assertNotNull(text(Globals.floatToCurrencyString(balance - 5)));   // balance after the sale
        activity.onBackPressed();
        settle();

        open("Bilhetes");
        select("Futebol Fácil");
        item("Bilhete " + id);                         // the stand-in kept it
        assertNotNull(text("Código: " + code));
        click("Imprimir");
        assertEquals(printed + 2, prints());
        click("Fechar");
        activity.onBackPressed();
        settle();

        open("Loterias");
        select("Futebol Fácil");
        assertNotNull(text("FF Tarde"));
        assertNotNull(text("FF Noite"));
        activity.onBackPressed();
        settle();

        open("Resultados");
        select("Futebol Fácil");
        date(1);
        click("+ Futebol");
        assertNotNull(text("3312-0745-9921-6604-1187"));
        click("Imprimir");
        item("Futebol");
        item("FF Noite");
        click("OK");
        assertTrue(waitFor(() -> prints() == printed + 3));
    }
}
