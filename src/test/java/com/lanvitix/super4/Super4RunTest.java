/*
 * Runs a Super 4 sale through the GameTest helpers: the missing-game and minimum-value messages
 * come first, then a value of 2 and a surprise hunch, a raffle choice, the placed ticket's code
 * and a print that must raise the print count by one.
 */
package com.lanvitix.super4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvitix.jb_clube.GameTest;
import com.lanvitix.jb_clube.R;

import org.junit.Test;

/** Super 4 from the function menu against the stand-in: four games by surprise, a raffle, place and print. */
public class Super4RunTest extends GameTest {

    @Test
    public void surpriseSale() {
        launch();
        loginToMenu("agente", "1234");
        open("Super 4");
        click("Jogar");
        assertNotNull(text("Gere o jogo primeiro"));
        click("OK");
        click("Surpresinha");                          // no value typed
        assertNotNull(text("Valor mínimo"));
        click("OK");
        setText(R.id.editTextNumber3, "2");
        assertTrue(waitFor(() -> com.lanvitix.super4.classes.DataSource.Prizes != null)); // the numbers each game takes
        click("Surpresinha");
        assertNotNull(text("Bola 5: "));
        // Four games at 2 each make 8 per raffle.
        assertNotNull(text("Total por sorteio: R$8,00"));
        click("Jogar");
        // The raffle list is grouped: open the Super4 group, then pick its 21h raffle.
        item("Super4");
        click("Super4 21h");
        click(R.id.button11);
        settle();
        String code = shown("Código: ").replace("Código: ", "");
        assertTrue(code, code.startsWith("0"));
        assertNotNull(text("Lotinha"));
        int printed = prints();
        click("Imprimir");
        assertEquals(printed + 1, prints());
    }
}
