/*
 * Drives the app's startup paths under Robolectric against the test server: device authorization
 * for a club the server doesn't know, forced updates through DownloadManager, the status ticker,
 * the options menu, the exit prompt, client registration and password recovery. Several tests
 * change the server's shared club or user JSON and put the values back in a finally block so later
 * tests see the defaults. The update tests read the newest request from the shadow DownloadManager
 * and set its status before a completion broadcast or before idling the looper.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lanvitix.jb_clube.printer_agent.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The startup jobs a person meets before and around the function menu. */
public class StartupTest extends AppTest {

    /** With the app's club unknown to the server, the device is authorized and registered by an agent's login. */
    private void registerDevice() {
        launch();
        // With the club unknown, launch leaves clubInfo null and shows the authorization fragment
        // instead of the login.
        assertNull(Globals.clubInfo);
        assertNotNull("authorization screen", activity.getSupportFragmentManager().findFragmentByTag("fragment_auth"));
        waitFor(() -> text("Registrar este terminal") != null);
        setText(R.id.editTextTextPersonName11, "agente");
        // A wrong password comes first so the error and a retry on the same form are both covered;
        // only the password is retyped.
        setText(R.id.editTextTextPassword4, "errada");
        click(R.id.button46);
        assertTrue(waitFor(() -> text("Usuário ou senha incorreta") != null));
        click("OK");
        setText(R.id.editTextTextPassword4, "1234");
        click(R.id.button46);
        assertTrue(waitFor(() -> text("Confirma liberação?") != null));
        click("Sim");
        assertTrue(waitFor(() -> text("Dispositivo registrado") != null));
        click("OK");
    }

    @Test
    public void unknownClubLeadsToDeviceAuthorizationAndRegistration() throws Exception {
        JSONObject club = server.club();
        // Number and id are changed together; the finally block restores both.
        club.put("number", "7777").put("id", 7777); // the app's club 2015 is unknown here
        try {
            registerDevice();
            assertTrue("login after authorization; " + texts(),
                    waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_login") != null));
            // After registration clubInfo holds the server's club, not the one built into the app.
            assertEquals("7777", Globals.clubInfo.Number);
            loginToMenu("agente", "1234");
        } finally {
            club.put("number", "2015").put("id", 2015);
        }
    }

    @Test
    public void authorizedClubAboveAppsVersionAsksForUpdate() throws Exception {
        JSONObject club = server.club();
        // The minimum version is raised on the unknown club as well, so the update prompt appears
        // right after registration and no login fragment follows.
        club.put("number", "7777").put("id", 7777).put("min_app_version2", "100000");
        try {
            registerDevice();
            assertTrue(waitFor(() -> text("Por favor, atualize") != null));
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_login"));
        } finally {
            // "300" is the same value loginIntoUpdate restores.
            club.put("number", "2015").put("id", 2015).put("min_app_version2", "300");
        }
    }

    /** Logs in while the club asks for a version above the app's: the update download starts. */
    private DownloadManager.Request loginIntoUpdate() throws Exception {
        launch();
        // VERSION_CODE + 1 is the smallest minimum above the app; for a version code of 305 the
        // club would ask for 306.
        server.club().put("min_app_version2", String.valueOf(Globals.VERSION_CODE + 1));
        try {
            login("agente", "1234");
            assertTrue(waitFor(() -> text("Baixando nova vers") != null));
        } finally {
            // The minimum is restored in finally once the download dialog is up, so a failed wait
            // cannot leave later tests with a raised minimum.
            server.club().put("min_app_version2", "300");
        }
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last request enqueued is the update's.
        return shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
    }

    @Test
    public void clubMinimumVersionAboveAppsDownloadsUpdate() throws Exception {
        DownloadManager.Request req = loginIntoUpdate();
        // For a version code of 305 the expected URI is AUTH_SERVER followed by
        // apk/Terminal4_306.apk.
        assertEquals(NetServices.AUTH_SERVER + "apk/Terminal4_" + (Globals.VERSION_CODE + 1) + ".apk", shadowOf(req).getUri().toString());
        tick();
        // While downloading, login does not reach the function menu.
        assertTrue(menu().isEmpty());
        // the download fails: the dialog closes with a message
        shadowOf(req).setStatus(DownloadManager.STATUS_FAILED);
        // No completion broadcast is sent here; a second of main-looper time is enough for the app
        // to see the failed status itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotNull(text("Falha ao baixar"));
        assertNull(text("Baixando nova vers"));
    }

    @Test
    public void completedUpdateDownloadOpensInstaller() throws Exception {
        DownloadManager.Request req = loginIntoUpdate();
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id of the request the app enqueued.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(req).getId()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer is recognised by the APK MIME type, and the activity finishes once it has
        // been started.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUpdateDownloadKeepsAppAndSaysSo() throws Exception {
        DownloadManager.Request req = loginIntoUpdate();
        shadowOf(req).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(req).getId()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent last = shadowOf(activity).getNextStartedActivity(); // the newest start
        // getNextStartedActivity may return null when nothing was started, so either null or a
        // non-APK intent passes.
        assertTrue("no installer on a failed download", last == null
                || !"application/vnd.android.package-archive".equals(last.getType()));
        assertTrue(!activity.isFinishing());
        assertNotNull(text("Falha ao baixar"));
    }

    @Test
    public void statusTickerShowsBalanceAndMaintenanceEndsApp() throws Exception {
        // The user JSON is changed only after login, so the new balance and status reach the app
        // through the ticker.
        JSONObject agent = server.user("agente");
        launch();
        loginToMenu("agente", "1234");
        agent.put("balance", 750);
        try {
            tick();
            // The balance of 750 is shown as the limit, formatted in reais.
            assertTrue(waitFor(() -> text("Limite: R$750,00") != null));
            agent.put("status", 1);
            tick();
            // Status 1 makes the app show the maintenance message; confirming it finishes the
            // activity.
            assertTrue(waitFor(() -> text("Sistema em manuten") != null));
            click("OK");
            assertTrue(activity.isFinishing());
        } finally {
            agent.put("status", 0).put("balance", 1000);
        }
    }

    @Test
    public void optionsMenuAboutAndPrinterSetup() {
        launch();
        // The shadow fires the options item without opening the menu.
        shadowOf(activity).clickMenuItem(R.id.about);
        assertNotNull(text("CLUBE: Clube Stand-in (2015)"));
        assertNotNull(text("ID TERMINAL: " + Globals.DEVICE_ID));
        click("OK");
        shadowOf(activity).clickMenuItem(R.id.printer_type);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities rather than running them, so ScanActivity is
        // built from the captured intent to check its screen.
        org.robolectric.Robolectric.buildActivity(ScanActivity.class, next).setup();
        assertNotNull(text("Impressora do terminal"));
    }

    @Test
    public void printerSetupWithoutBluetoothSurvivesTapOnMessage() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.printer_type);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Bluetooth is marked unsupported only after the intent is captured and before
        // ScanActivity is created; the flag is static, so finally turns it back on for other
        // tests.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            org.robolectric.Robolectric.buildActivity(ScanActivity.class, next).setup();
            // Tapping the empty-list message must not end the activity; the screen then says
            // Bluetooth is unavailable.
            click(R.id.tvNoItems); // "tap to search again"
            assertNotNull(text("não disponível"));
        } finally {
            org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void backAtMenuAsksToExit() {
        launch();
        loginToMenu("agente", "1234");
        activity.onBackPressed();
        // Idling the looper lets the exit prompt appear before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(text("Deseja realmente sair?"));
        click("Sim");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newClientRegistersAndLogsIn() {
        launch();
        click(R.id.button33); // Cadastrar
        setText(R.id.etName, "Maria Nova");
        setText(R.id.etEmail, "maria@example.com");
        setText(R.id.etPhone, "11977776666");
        setText(R.id.etCPF, "52998224725"); // already a client's
        assertTrue(waitFor(() -> text("CPF já cadastrado") != null));
        // Another number clears the duplicate message, and the form's OK text appears.
        setText(R.id.etCPF, "11144477735");
        assertTrue(waitFor(() -> text("OK") != null && text("CPF já") == null));
        setText(R.id.etPass, "abcd");
        setText(R.id.etPassConf, "abcx"); // mistyped confirmation: not registered
        // The same id is the login screen's register button and this form's submit button.
        click(R.id.button33);
        waitIdle();
        assertNull(text("Cadastro realizado"));
        assertNotNull(text("Confirmação de senha inválida"));
        setText(R.id.etPassConf, "abcd");
        click(R.id.button33);
        assertTrue(waitFor(() -> text("Cadastro realizado") != null));
        click("OK");
        assertNotNull(text("Entrar"));
        loginToMenu("11144477735", "abcd");
        // The new account is a client, so its menu offers Depósito Pix.
        assertTrue(menu().contains("Depósito Pix"));
    }

    @Test
    public void passwordRecoveryByCodeThenLogin() throws Exception {
        launch();
        click(R.id.button35); // Esqueci minha senha
        android.graphics.drawable.Drawable form = ((View) view(R.id.ll1).getParent()).getBackground();
        // The background is read from the form's parent and must be an opaque ColorDrawable, with
        // alpha 255.
        assertTrue("drawn over the login dialog, the form needs its own background",
                form instanceof android.graphics.drawable.ColorDrawable && form.getAlpha() == 255);
        setText(R.id.etEmail, "cliente@example.com");
        click(R.id.button1);
        assertTrue(waitFor(() -> text("OK") != null && view(R.id.etCode) != null));
        click("OK");
        // The code is the one the server issued for that user's recovery.
        setText(R.id.etCode, server.recoveryCode("cliente"));
        setText(R.id.etPass, "1234");
        setText(R.id.etPassConf, "1234");
        click(R.id.button2);
        assertTrue(waitFor(() -> text("Senha alterada") != null || text("alterada") != null));
        click("OK");
        // The recovery left the credentials in the login form, so pressing its button logs in and
        // toMenu takes it to the menu.
        click(R.id.button1); // the login form was filled in
        waitIdle();
        toMenu();
        assertEquals("cliente", Globals.userInfo.Username);
    }
}
