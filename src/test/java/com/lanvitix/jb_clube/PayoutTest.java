package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** Resgate: a winning ticket is paid once a picker logs in, and its receipt prints. */
public class PayoutTest extends AdminJobTest {

    /** Baixa on the shown winner, confirmed, then the picker's login with this password. */
    private void pay(String password) {
        click("Baixa");
        click("Sim");
        setText(R.id.editText1, "recolhedor");
        setText(R.id.editText2, password);
        click(R.id.button1);
    }

    @Test
    public void picksWinnerPaysItWithPickerLoginAndPrintsReceipt() throws Exception {
        launch();
        loginToMenu("agente", "1234");
        // Captured before any payout, so it holds only this test's receipts.
        List<String> paper = paper();
        open(R.id.funcTicketStatus);
        game("Futebol Fácil"); // each game lists its own winners
        shows("Bilhete 1004");
        game("JB");
        shows("Bilhete 1002");

        // A wrong password is tried first.
        pay("0000");
        shows("Usuário ou senha do recolhedor inválidos");
        click("OK");
        assertNotNull("a wrong picker pays nothing", text("Bilhete 1002"));
        assertTrue("nor prints", paper.isEmpty());

        pay("5678");
        shows("Pagamento confirmado");
        assertTrue(paper.toString(), paper.contains("Pago: R$1.200,00")); // the won part's return
        click("OK");
        // Once paid, JB has no winner left to list.
        shows("Sem registros");

        game("Seninha"); // a number game's receipt
        shows("Bilhete 1005");
        pay("5678");
        shows("Pagamento confirmado");
        assertTrue(paper.toString(), paper.contains("Pago: R$200,00"));
    }
}
