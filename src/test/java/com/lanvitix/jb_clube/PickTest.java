package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Recolha: the day's debt, and with a picker's login the tapes and the receipt/payment entry. */
public class PickTest extends AdminJobTest {

    private void pickerLogin(String password) {
        click(R.id.button12);
        setText(R.id.editText1, "recolhedor");
        setText(R.id.editText2, password);
        click(R.id.button1);
        waitFor(() -> view(R.id.btnFechar) != null || text("inválidos") != null);
    }

    @Test
    public void debtTapesAndAmountEntry() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcPick);
        shows("RECOLHA - ");
        assertNull("group 2 can't choose another day", view(R.id.button14));
        int before = printed();
        click(R.id.button2);
        assertEquals(before + 1, printed());

        pickerLogin("0000");
        shows("Usuário ou senha do recolhedor inválidos");
        click("OK");
        assertNull(view(R.id.btnFitaPreCaixa));

        pickerLogin("5678");
        click(R.id.btnFitaPreCaixa);
        waitIdle();
        assertEquals(before + 2, printed());
        pickerLogin("5678");
        click(R.id.btnFitaDeCaixa);
        click("OK");
        waitIdle();
        assertEquals(before + 3, printed());

        // The amount dialog's maximum comes from a format string that is emptied in this source
        // (notes 5.2), so it is 0 and every positive amount is refused before anything is sent.
        pickerLogin("5678");
        click(R.id.btnRecebimentoPagamento);
        assertNotNull(text("Valor total: R$"));
        click(R.id.button1);
        shows("Valor máximo de R$0,00");
        assertEquals("0", ((android.widget.EditText) view(R.id.editText1)).getText().toString()); // the maximum in cents
    }
}
