/*
 * Checks the agent's daily statement and general financial report by moving date pickers relative
 * to today and reading the totals and movement lines they show.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Extrato diário and Relatório geral of the agent. */
public class ReportsTest extends AdminJobTest {

    @Test
    public void dailyStatementOfAChosenDayAndAStartAfterTheEnd() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcDailyBalance);
        shows("Saldo: R$");
        // Start and end both move back one day, so the range is yesterday alone.
        pickDate(R.id.button1, -1);
        pickDate(R.id.button2, -1);
        // yesterday's seed tickets: six sold for R$8,00 at 10% and one of R$3,00 cancelled
        shows("Bilhetes: 6");
        // The balance of 7,20 is sales of 8,00 less the 10% commission of 0,80 and no redemptions;
        // the 3,00 reversal is listed but not subtracted.
        assertNotNull(text("Vendas: R$8,00\nComissão: R$0,80\nResgate: R$0,00\nEstorno: R$3,00\nSaldo: R$7,20"));
        // Moving the start to tomorrow while the end stays at yesterday puts the start after the
        // end, which the screen refuses.
        pickDate(R.id.button1, 1);
        shows("A data inicial deve ser anterior à final.");
    }

    @Test
    public void financialReportListsTheMovementsOfTheChosenDay() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcRelatorio);
        // This screen has a single date, chosen through the control showing "Data: "; two days
        // back it has no movements.
        pickDate("Data: ", -1);
        shows("Depósito em conta");
        assertNotNull(text("Valor: R$200,00   Saldo: R$1.000,00"));
        pickDate("Data: ", -2);
        shows("Sem registros");
    }
}
