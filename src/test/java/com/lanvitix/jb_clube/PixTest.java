/*
 * Drives an online client's Pix deposit and Pix withdrawal screens against the test server. The
 * deposit test checks the empty-amount refusal, the charge screen, the confirmation after the
 * status poll and the credited balance. The withdrawal test checks a refusal above the balance and
 * then a small amount that is accepted.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

/** Depósito Pix and Saque Pix of an online client. */
public class PixTest extends AdminJobTest {

    @Test
    public void depositShowsTheChargeAndCreditsItOncePaid() {
        launch();
        loginToMenu("cliente", "1234");
        // The balance is read right after login so the final check is relative: a balance B must
        // become B + 25.
        float balance = Globals.userInfo.Balance;
        open(R.id.funcPixDeposit);
        click(R.id.button1);
        // With the field left empty the refusal is set as the EditText's error, so it is read from
        // getError and not from the screen texts.
        assertEquals("Digite um valor válido!", String.valueOf(((EditText) view(R.id.editText1)).getError()));
        setText(R.id.editText1, "25");
        click(R.id.button1);
        shows("PIX-STANDIN-");
        assertNotNull(text("Aguardando pagamento"));
        tick(); // the status poll, 5 s later
        shows("Pagamento confirmado");
        click("OK");
        tick();
        // waitFor only waits; the assertEquals below is what fails if the credit never arrives,
        // with a tolerance because Balance is a float.
        waitFor(() -> Globals.userInfo.Balance == balance + 25);
        assertEquals(balance + 25, Globals.userInfo.Balance, 0.001);
    }

    @Test
    public void withdrawAboveTheBalanceIsRefused() {
        launch();
        loginToMenu("cliente", "1234");
        open(R.id.funcPixWithdraw);
        // The first field takes the Pix key, the second the amount.
        setText(R.id.editText1, "52998224725");
        setText(R.id.editText2, "100000");
        click(R.id.button1);
        shows("Saldo insuficiente");
        click("OK");
        // The key is kept and only the amount changes, so this request differs from the refused
        // one only in value.
        setText(R.id.editText2, "10");
        click(R.id.button1);
        shows("Saque solicitado");
    }
}
