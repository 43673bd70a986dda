/*
 * Walks the agent through the lottery list, the results of a date with printing, the prize and
 * group tables and the sports entry. Each test logs in afresh through the AppTest and AdminJobTest
 * helpers.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Loterias, Resultados, Prêmios, Tabela de grupos and Esportes from the agent's menu. */
public class DrawsTest extends AdminJobTest {

    @Test
    public void rafflesListPerGame() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcLoterias);
        shows("PTM");
        assertNotNull(text("1º ao 7º prêmio"));
        game("Seninha");
        shows("Seninha 14h");
    }

    @Test
    public void resultsOfAChosenDateShowPerGroupAndPrintTheChosenDraws() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcResultados);
        // button2 must stay disabled until a date is picked; the -1 below picks yesterday.
        assertFalse("nothing to print before a date is chosen", view(R.id.button2).isEnabled());
        pickDate(R.id.button14, -1);
        shows("+ Rio");
        click("+ Rio");
        shows("4821");

        // Printed documents are counted through NullPrinter's log, so a rise after the chosen
        // draw's print shows a document went out.
        int before = printed();
        click(R.id.button2);
        row(R.id.lv, 0);  // the group
        row(R.id.lv, 0);  // its first draw
        click(R.id.button26);
        assertTrue(printed() > before);

        // After the game changes, the date is picked again before that game's group shows.
        game("Quina Brasil");
        pickDate(R.id.button14, -1);
        shows("+ Quina Brasil");
    }

    @Test
    public void prizeAndGroupTablesAndAbsentSportsApp() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcPremiacao);
        shows("Milhar (M)\n1 x R$4.000,00");
        // Back returns to the menu, whose buttons open searches for.
        activity.onBackPressed();
        waitIdle();
        open(R.id.funcGroups);
        shows("01 - Avestruz: 01 02 03 04");
        activity.onBackPressed();
        waitIdle();
        open(R.id.funcEsportes);
        shows("Aplicativo de esportes não instalado");
    }
}
