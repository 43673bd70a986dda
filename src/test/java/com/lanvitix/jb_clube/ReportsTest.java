package com.lanvitix.jb_clube;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Extrato diário and Relatório geral of the agent. */
public class ReportsTest extends AdminJobTest {

    @Test
    public void dailyStatementOfTodayAndAStartAfterTheEnd() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcDailyBalance);
        shows("Saldo: R$");
        assertNotNull(text("Bilhetes: "));
        pickDate(R.id.button1, 1);
        shows("A data inicial deve ser anterior à final.");
    }

    @Test
    public void financialReportListsTheMovementsOfTheChosenDay() {
        launch();
        loginToMenu("agente", "1234");
        open(R.id.funcRelatorio);
        pickDate("Data: ", -1);
        shows("Depósito em conta");
        assertNotNull(text("Valor: R$200,00   Saldo: R$1.000,00"));
        pickDate("Data: ", -2);
        shows("Sem registros");
    }
}
