/*
 * Runs the app's main screen from a single activity. On start it sets up the shared Globals,
 * network services, the login status view and the printer agent, then runs an SSL test and asks
 * for permissions. After that it steps through club authorization, operator login and a
 * mandatory-update check before showing the function menu. If the club's MinAppVersion2 is above
 * the local VERSION_CODE, it downloads a new APK with DownloadManager and hands it to the system
 * installer instead. Menu choices arrive in onFunction, which swaps game, report and ticket
 * fragments into content_container on a back stack rooted at the menu, or opens separate
 * activities and dialogs. Shared state lives mostly in Globals (clubInfo, userInfo, netServices,
 * loginStatus) and in each game's DataSource and Betslip.getCurrent() singletons.
 */
package com.lanvitix.jb_clube;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.bingo.BingoWebView;
import com.lanvitix.cacada.CacadaWebView;
import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.ScanActivity;
import com.lanvitix.super4.FragmentGameInput;

import java.util.Objects;

import java.io.File;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Cached in onCreate and used for every transaction here. Transactions are committed with
     * commitAllowingStateLoss, so callbacks that arrive after the activity state is saved can
     * still change screens.
     */
    private FragmentManager fragmentManager;
    /**
     * Set only by switchToAuthFragment. postAuthorization and loadOnePaneLayout remove it again,
     * and it stays null when a known club skips authorization.
     */
    private AuthorizationFragment authorizationFragment;
    /**
     * Null until switchToFragmentMenu runs, and userInfoUpdate skips the menu refresh while it is
     * null.
     */
    private FragmentDynamicMenu fragmentMenu;
    /**
     * Created on first use by showWaitDialog and reused by every later wait, so one dialog is
     * shared by all waits.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has two containers: login_container holds the login status view and the
        // authorization fragment, and content_container holds the menu and every function screen.
        setContentView(R.layout.activity_main_one_pane);

        fragmentManager = getSupportFragmentManager();

        // init singletons and services
        Globals.init(this);
        // Globals.init runs first because the network services and the steps below read Globals
        // set up there.
        Globals.netServices = new NetServices(this);
        // The blocking wait dialog stays up until the SSL test callback hides it.
        showWaitDialog(0);

        // SSL test
        Globals.netServices.testSSL(() -> {
            hideWaitDialog();
            getPermissions();
        });

        // init loginstatus
        Globals.loginStatus = new LoginStatus(this);
        FrameLayout fl = findViewById(R.id.login_container);
        // The status view is a plain child view, so the fragment replace in switchToAuthFragment
        // on this same container swaps fragments only and leaves this view in place.
        fl.addView(Globals.loginStatus);

        // initialize printer service
        PrinterAgent.init(this);

        // print some device info
        printDeviceInfo();
    }

    /**
     * Only writes a boxed block of build properties and the terminal id to the log under tag
     * "bgpdv". Nothing reads it back.
     */
    private void printDeviceInfo() {
        String deviceInfo = "";
        deviceInfo += "**********************************************\n";
        deviceInfo += Globals.rightPadding("* " + Build.MANUFACTURER + " " + Build.MODEL, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* TERMINAL ID: " + Globals.DEVICE_ID, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* BOARD: " + Build.BOARD, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* BRAND: " + Build.BRAND, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* DEVICE: " + Build.DEVICE, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* DISPLAY: " + Build.DISPLAY, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* FINGERPRINT: " + Build.FINGERPRINT, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* HARDWARE: " + Build.HARDWARE, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* PRODUCT: " + Build.PRODUCT, " ", 45) + "*\n";
        deviceInfo += Globals.rightPadding("* " + Build.ID, " ", 45) + "*\n";
        deviceInfo += "**********************************************\n";
        Log.i("bgpdv", deviceInfo);
    }

    /**
     * Reached from the authorization fragment's listener. It drops that fragment, points the
     * network services at the club's BaseUrl and runs the version gate before login.
     */
    private void postAuthorization() {
        Log.d("AuthFlow", "MainActivity.postAuthorization() - Chamado.");

        // remove AuthorizationFragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(authorizationFragment);
        // Removing the fragment frees login_container. The login itself appears as a dialog, not
        // in this container.
        ft.commitAllowingStateLoss();

        // set server base URL
        Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

        // check version
        Log.d("UpdateCheck", "postAuthorization - Local: " + Globals.VERSION_CODE + " - Server MinAppVersion: " + (Globals.clubInfo != null ? Globals.clubInfo.MinAppVersion : "null"));
        // The gate compares against MinAppVersion2, not the MinAppVersion that is logged. With
        // VERSION_CODE 41 and MinAppVersion2 42, the download starts and login never opens in this
        // run.
        if (Globals.clubInfo != null && Globals.VERSION_CODE < Globals.clubInfo.MinAppVersion2) {
            Log.d("AuthFlow", "MainActivity.postAuthorization() - Necessita atualiza\u00e7\u00e3o.");
            showUpdateDialog(); 
            return;
        }

        // continue with login
        Log.d("AuthFlow", "MainActivity.postAuthorization() - Vers\u00e3o OK, trocando para Login.");
        // Reached only when the local version is at least MinAppVersion2.
        switchToLogin();
    }

    /**
     * Shows the operator login dialog unless a dialog tagged "fragment_login" is already on
     * screen.
     */
    private void switchToLogin() {
        Log.d("AuthFlow", "MainActivity.switchToLogin() - Chamado.");
        // switchToAdminLogin uses the same tag, so an open admin login dialog also blocks a second
        // login dialog here.
        if (fragmentManager.findFragmentByTag("fragment_login") != null) {
            Log.d("AuthFlow", "MainActivity.switchToLogin() - LoginDialogFragment j\u00e1 est\u00e1 na tela. Ignorando.");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        final LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
        // The listener links the login dialog to the next step (the update recheck) or to the
        // admin login.
        loginDialogFragment.setListener(new LoginDialogFragment.LoginDialogInterface() {

            @Override
            public boolean onResult(boolean success) {
                Log.d("AuthFlow", "MainActivity.switchToLogin() - onResult: " + success);
                if (success) {
                    // A successful login goes through the update check again, with freshly fetched
                    // club data, before the menu appears.
                    checkMandatoryUpdates();
                }
                // The success flag is handed back to the dialog unchanged.
                return success;
            }

            @Override
            public void onNeedAdminLogin() {
                Log.d("AuthFlow", "MainActivity.switchToLogin() - onNeedAdminLogin");
                // The login dialog is dismissed before the admin dialog is shown, because
                // switchToAdminLogin has no tag guard of its own.
                loginDialogFragment.dismiss();
                MainActivity.this.switchToAdminLogin();
            }

        });

        loginDialogFragment.show(fragmentManager, "fragment_login");
    }

    /**
     * Refetches the club by number and reruns the version gate, then continues to
     * proceedAfterUpdateCheck. With no network services, a finishing activity or no clubInfo, it
     * skips straight to proceedAfterUpdateCheck.
     */
    private void checkMandatoryUpdates() {
        if (Globals.netServices == null || isFinishing() || Globals.clubInfo == null) {
            proceedAfterUpdateCheck();
            return;
        }

        // The dialog is not cancelable and also serves as a one-shot flag shared by the response
        // callback and the timeout below.
        ProgressDialog pd = ProgressDialog.show(this, "Aguarde", "Verificando atualiza\u00e7\u00f5es...", true, false);

        Globals.netServices.getClub(Globals.clubInfo.Number, (response) -> {
            // Whichever of the response and the 10-second timeout finds the dialog still showing
            // dismisses it and continues. The other sees it gone and returns, so
            // proceedAfterUpdateCheck or the download runs once.
            if (pd == null || !pd.isShowing()) {
                return; // the fallback below went on already
            }
            pd.dismiss();
            // clubInfo is replaced only on a successful JSON answer that has a "data" key. A parse
            // error keeps the old clubInfo, and the version gate below still runs on it.
            if (response.Success && response.ResponseData instanceof JSONObject) {
                try {
                    JSONObject cl = (JSONObject)response.ResponseData;
                    if (cl.has("data")) {
                        Globals.clubInfo = ClubInfo.fromJson(cl.toString());
                    }
                } catch (Exception e) {
                    Log.e("UpdateCheck", "Erro ao processar dados do clube", e);
                }
            }
            Log.d("UpdateCheck", "checkMandatoryUpdates - Local: " + Globals.VERSION_CODE + " - Server MinAppVersion: " + (Globals.clubInfo != null ? Globals.clubInfo.MinAppVersion : "null") + " - MinAppVersion2: " + (Globals.clubInfo != null ? Globals.clubInfo.MinAppVersion2 : "null"));

            // Same gate as in postAuthorization: a higher MinAppVersion2 starts the download,
            // otherwise the menu setup follows.
            if (Globals.clubInfo != null && Globals.VERSION_CODE < Globals.clubInfo.MinAppVersion2) {
                showUpdateDialog();
            } else {
                proceedAfterUpdateCheck();
            }
        });

        // fall back if the server takes too long to answer
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                proceedAfterUpdateCheck();
            }
        }, 10000);
    }

    /**
     * Builds the logged-in state only when GroupId and PasswordGroupId are both 2, both 14 or both
     * 16. Any other pair leaves the screen as it is, with no menu and no data loading.
     */
    private void proceedAfterUpdateCheck() {
        // only for terminal and online user logins
        if (Globals.userInfo.GroupId == 2 && Globals.userInfo.PasswordGroupId == 2
                || Globals.userInfo.GroupId == 14 && Globals.userInfo.PasswordGroupId == 14
                || Globals.userInfo.GroupId == 16 && Globals.userInfo.PasswordGroupId == 16) {

            // The notifier is registered before DataSource.update() so the first completion can't
            // be missed. It hides the wait dialog once BetTypes, Raffles and QuotedHunches are all
            // loaded.
            DataSource.addNotifier(new Runnable() {
                @Override
                public void run() {
                    if (DataSource.BetTypes != null && DataSource.Raffles != null && DataSource.QuotedHunches != null) {
                        hideWaitDialog();
                        // The notifier removes itself after the first full load, so later updates
                        // no longer touch the shared wait dialog.
                        DataSource.removeNotifier(this);
                    }
                }
            });
            // The wait dialog is shown only while at least one of the three lists is still null.
            // On a second login with data already loaded, the screen is not blocked.
            if (DataSource.BetTypes == null || DataSource.Raffles == null || DataSource.QuotedHunches == null) showWaitDialog(0);

            // populate datasources
            DataSource.update();
            // Each game package has its own DataSource singleton, initialised with this activity.
            // The ff source is also told to update, and the main DataSource was updated above.
            com.lanvitix.seninha.classes.DataSource.init(this);
            com.lanvitix.quininha.classes.DataSource.init(this);
            com.lanvitix.lotinha.classes.DataSource.init(this);
            com.lanvitix.keno20.classes.DataSource.init(this);
            com.lanvitix.quinabr.classes.DataSource.init(this);
            com.lanvitix.ff.classes.DataSource.init(this);
            com.lanvitix.ff.classes.DataSource.update();

            // init rifa data source
            com.lanvitix.rifa.classes.DataSource.init(this);

            // init super4 data source
            com.lanvitix.super4.classes.DataSource.init(this);

            // switch to dynamic menu Fragment
            switchToFragmentMenu();

            // set loginstatus
            Globals.loginStatus.updateLayout(Globals.userInfo);
            // From here on, every user info refresh goes through userInfoUpdate, which can switch
            // the menu or end the session.
            Globals.loginStatus.addUserInfoNotifier(userInfoUpdate);

            // show funcs menu
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows the admin login dialog. Its success path is the same as the operator login: update
     * check, then menu.
     */
    private void switchToAdminLogin() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final AdminLoginDialogFragment adminLoginDialogFragment = AdminLoginDialogFragment.newInstance();
        adminLoginDialogFragment.setListener(new AdminLoginDialogFragment.LoginDialogInterface() {

            @Override
            public boolean onResult(boolean success) {
                if (success) {
                    checkMandatoryUpdates();
                }
                return success;
            }

            @Override
            public void onNeedLogin() {
                // dismissNow removes the dialog at once, so the tag check in switchToLogin no
                // longer finds it under "fragment_login" and does not skip showing the operator
                // login.
                adminLoginDialogFragment.dismissNow();
                MainActivity.this.switchToLogin();
            }

        });
        // The shared "fragment_login" tag lets switchToLogin detect this dialog.
        adminLoginDialogFragment.show(fragmentManager, "fragment_login");
    }

    /**
     * Shows no dialog: it starts the APK download right away. The file is named after
     * MinAppVersion2, so 42 gives "Terminal4_42.apk".
     */
    private void showUpdateDialog() {
        if (Globals.clubInfo == null) return;
        Log.i("UpdateCheck", "Iniciando di\u00e1logo de atualiza\u00e7\u00e3o para vers\u00e3o: " + Globals.clubInfo.MinAppVersion2);

        String apkFileName = "Terminal4_" + Globals.clubInfo.MinAppVersion2 + ".apk";
        String version = String.valueOf(Globals.clubInfo.MinAppVersion2);

        startApkDownload(apkFileName, version);
    }

    /**
     * Downloads apk/<apkName> under the club's server root into app-specific storage. It shows a
     * horizontal 0–100 progress dialog, polls progress every 500 ms and installs when the
     * completion broadcast reports success.
     */
    private void startApkDownload(final String apkName, final String version) {
        final android.app.ProgressDialog pd = new android.app.ProgressDialog(this);
        pd.setTitle("Atualiza\u00e7\u00e3o");
        pd.setMessage("Baixando nova vers\u00e3o...\nVers\u00e3o: " + version);
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.setMax(100);
        pd.show();

        String base = Globals.clubInfo.BaseUrl;
        if (!base.startsWith("http")) {
            base = "https://" + base;
        }
        if (base.endsWith("/sys/")) {
            base = base.substring(0, base.length() - 5);
        } else if (base.endsWith("/sys")) {
            base = base.substring(0, base.length() - 4);
        }
        if (!base.endsWith("/")) base += "/";
        final String finalUrl = base + "apk/" + apkName;
        Log.d("UpdateCheck", "URL de download: " + finalUrl);

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(finalUrl));
        // A fixed file name in the app's own Downloads folder is used. Any leftover from an
        // earlier run is deleted first, so the file handed to installApk comes from this download.
        final File tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "terminal4_update.apk");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(tempFile));

        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id links the poller and the completion receiver to this one download.
        final long id = dm.enqueue(request);

        final Handler handler = new Handler(Looper.getMainLooper());
        // Polls the download row on the main looper. It updates the bar when the total size is
        // known, stops on success (the receiver then installs), stops with a message on failure,
        // and otherwise re-posts itself.
        final Runnable updateProgress = new Runnable() {
            @Override
            public void run() {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(id);
                Cursor c = dm.query(q);
                if (c.moveToFirst()) {
                    int bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (totalBytes > 0) {
                        // The 100L widens the product to long. 30,000,000 bytes times 100 would
                        // overflow int. Example: 512,000 of 2,048,000 bytes gives 51,200,000 /
                        // 2,048,000 = 25 percent.
                        int progress = (int) ((bytesSoFar * 100L) / totalBytes);
                        pd.setProgress(progress);
                    }
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Polling just stops here. The dialog stays up until the completion broadcast
                    // dismisses it and installs.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        c.close();
                        return;
                    }
                    // On failure the poller closes the dialog itself. The receiver then sees the
                    // dialog already gone and does not repeat the message.
                    if (status == DownloadManager.STATUS_FAILED) {
                        c.close();
                        pd.dismiss();
                        Globals.showMessage(MainActivity.this, "Falha ao baixar a atualiza\u00e7\u00e3o");
                        return;
                    }
                }
                c.close();
                // No row yet, or a download still running, means another check 500 ms later.
                handler.postDelayed(this, 500);
            }
        };
        handler.post(updateProgress);

        // The system broadcasts completion for every download, so only the broadcast carrying this
        // id is handled.
        final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    // Stops the poller so it can't act on a download this receiver is already
                    // finishing.
                    handler.removeCallbacks(updateProgress);
                    // Recorded before dismissing, so the failure message below is shown only if
                    // the poller has not already reported it.
                    boolean wasShowing = pd.isShowing();
                    pd.dismiss();
                    // The receiver unregisters itself after handling its one download.
                    unregisterReceiver(this);
                    Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
                    // The stored status is queried again here, because the completion broadcast is
                    // sent for failures too.
                    boolean ok = c != null && c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    if (c != null) c.close();
                    if (ok) {
                        installApk(tempFile);
                    } else if (wasShowing) {
                        Globals.showMessage(MainActivity.this, "Falha ao baixar a atualiza\u00e7\u00e3o");
                    }
                }
            }
        };
        // Registered right after enqueueing and before the download can finish, so the completion
        // broadcast is caught.
        ContextCompat.registerReceiver(this, onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Opens the system package installer on the downloaded file through a content URI and closes
     * this activity. If the installer can't be opened, it only logs and tells the user where the
     * file is.
     */
    private void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws and the catch below runs.
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The activity ends once the installer is launched, so the old version stops driving
            // the screen.
            finish();
        } catch (Exception e) {
            Log.e("bgpdv", "Erro ao instalar APK: " + e.getMessage());
            Toast.makeText(this, "Erro ao abrir instalador. Procure o arquivo terminal4_update.apk na pasta de downloads.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entry point after the permission step. If a club is already known it skips authorization and
     * goes straight to login, otherwise it shows the authorization fragment.
     */
    private void loadOnePaneLayout() {
        Log.d("AuthFlow", "MainActivity.loadOnePaneLayout() - Globals.clubInfo is null? " + (Globals.clubInfo == null));
        if (Globals.clubInfo != null) {

            // Remove AuthorizationFragment if present
            if (authorizationFragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(authorizationFragment);
                ft.commitAllowingStateLoss();
                authorizationFragment = null;
            }

            switchToLogin();
            return;
        }
        // With no clubInfo the user must authorize first, and postAuthorization continues from
        // there.
        switchToAuthFragment();
    }

    /**
     * Puts the authorization fragment into login_container. A fragment already found under
     * "fragment_auth" makes this a no-op, so repeated calls don't stack copies.
     */
    private void switchToAuthFragment() {
        Log.d("AuthFlow", "MainActivity.switchToAuthFragment() - Chamado.");
        if (fragmentManager.findFragmentByTag("fragment_auth") != null) {
            Log.d("AuthFlow", "MainActivity.switchToAuthFragment() - AuthFragment j\u00e1 est\u00e1 na tela. Ignorando.");
            return;
        }
        authorizationFragment = new AuthorizationFragment();
        // The accepted flag is ignored: every callback leads to postAuthorization.
        authorizationFragment.setListener(accepted -> postAuthorization());
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.login_container, authorizationFragment, authorizationFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Logout here only ends the activity.
     */
    private void doLogout() {
        finish();
    }

    /**
     * Receives each user info refresh from the login status view. It can end the session for
     * maintenance, reloads the printer logo when needed, stores the new user and picks the menu
     * variant.
     */
    private final LoginStatus.LoginStatusInterface userInfoUpdate = new LoginStatus.LoginStatusInterface() {

        @Override
        public void onInfoUpdated(UserInfo ui) {
            // Status 1 stops the data ticker and unsubscribes first, so no further refresh runs
            // while the message waits. Closing the message finishes the activity.
            if (ui.Status == 1) { // maintenance period
                DataSource.stopTicker();
                Globals.loginStatus.removeUserInfoNotifier(userInfoUpdate);
                Globals.showMessage(MainActivity.this, "Sistema em manuten\u00e7\u00e3o", () -> {
                    doLogout();
                });
                return;
            }
            // A null logo URL becomes "" on both objects, so a null and an empty URL compare equal
            // below.
            if (ui.Region.PrinterLogoUrl == null) ui.Region.PrinterLogoUrl = "";
            boolean reloadLogo = !Globals.logoLoaded;
            if (Globals.userInfo != null && Globals.userInfo.Region != null) {
                if (Globals.userInfo.Region.PrinterLogoUrl == null) Globals.userInfo.Region.PrinterLogoUrl = "";
                // The logo reloads when the URL changed or no logo is loaded yet. For example, ""
                // versus a new URL reloads, while an equal URL with the logo loaded does not.
                reloadLogo = !Objects.equals(ui.Region.PrinterLogoUrl, Globals.userInfo.Region.PrinterLogoUrl) || !Globals.logoLoaded;
            }
            // The old user is replaced only after the comparison, because the comparison reads the
            // old Region.
            Globals.userInfo = ui;
            if (reloadLogo) Globals.getPrinterLogo(MainActivity.this);
            if (fragmentMenu != null) {
                // GroupId is checked first, so a user in group 14 or 16 always gets the online
                // menu, whatever the password group. Password groups 1, 7 or 12 get the admin
                // menu, and everyone else gets the standard menu.
                if (Globals.userInfo.GroupId == 14 || Globals.userInfo.GroupId == 16) {
                    // online user
                    fragmentMenu.invalidate(FragmentDynamicMenu.onlineUserMenu);
                } else if (Globals.userInfo.PasswordGroupId == 1 || Globals.userInfo.PasswordGroupId == 7 || Globals.userInfo.PasswordGroupId == 12) {
                    fragmentMenu.invalidate(FragmentDynamicMenu.adminMenu);
                } else {
                    fragmentMenu.invalidate(FragmentDynamicMenu.standardMenu);
                }
            }
            invalidateOptionsMenu();
        }

    };

    /**
     * Makes the menu the single root of the content back stack. onBackPressed relies on that root
     * count of one to decide when to ask about leaving.
     */
    private void switchToFragmentMenu() {
        Log.d("AuthFlow", "MainActivity.switchToFragmentMenu()");
        findViewById(R.id.login_container).setVisibility(View.VISIBLE);
        fragmentMenu = new FragmentDynamicMenu();
        fragmentMenu.setListener(this::onFunction);
        // Pops every entry, including the first, so a menu shown after a re-login does not sit on
        // top of old screens.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The menu is itself added to the back stack, so with only the menu showing the count is
        // exactly 1.
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, fragmentMenu, "menu")
        .addToBackStack("menu")
        .commitAllowingStateLoss();
    }

    /**
     * This and each plain switcher below put one new screen in content_container and push it on
     * the back stack, so Back pops to the screen beneath, usually the menu.
     */
    private void switchToFragmentBets() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentBets3(), "bets")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentRaffles() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentRafflesAll(), "raffles")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentPick() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentPick(), "pick")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentGroups() {
        fragmentManager
        .beginTransaction()
        .replace(R.id.content_container, new FragmentGroups(), "groups")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentClients() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentClients(), "clients")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentResults() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentResults3(), "results")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentFinHistory() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentFinHistory(), "fin_history")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentPremiadas() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentWinnersAll2(), "winners")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentJogo() {
        fragmentManager
        .beginTransaction()
        .replace(R.id.content_container, new FragmentOnlineTicketsAll2(), "online_tickets")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentDailyBalance() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentBalance(), "daily_balance")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * The main game's betslip. It adds parts through FragmentBetInput and edits existing ones
     * there too.
     */
    private void switchToFragmentBetslipJB() {
        FragmentBetslip f = new FragmentBetslip();
        f.setListener(new FragmentBetslip.FragmentBetslipInterface() {

            @Override
            public void onEditPart(TicketPartInfo tpi) {
                // Editing passes the part as tpiToEdit with no parent, and the bet type is taken
                // from the part itself.
                switchToFragmentBetInput(null, tpi.BetType, tpi);
            }

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
            }

            @Override
            public void onBetTypeSelected(TicketPartInfo tpi, BetInfo betType) {
                // Choosing a bet type for a part passes that part as the parent, so the new input
                // becomes its child.
                switchToFragmentBetInput(tpi, betType, null);
            }

            @Override
            public void onBetslipPlaced() {
                // empty
            }

        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_jb")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * tpi is the parent for a child part (or null for a top-level part), and tpiToEdit is set only
     * when editing. Both can be null for a new top-level part.
     */
    private void switchToFragmentBetInput(TicketPartInfo tpi, BetInfo betType, TicketPartInfo tpiToEdit) {
        FragmentBetInput f = new FragmentBetInput();
        f.setBetType(betType);
        f.setParentTpi(tpi);
        f.setTpiToEdit(tpiToEdit);
        f.setListener(new FragmentBetInput.FragmentGameInputInterface() {

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
            }

            @Override
            public void onPartPlaced(TicketPartInfo toParent, TicketPartInfo part) {
                // A null parent adds the part at the top of the current betslip, otherwise it is
                // attached under the parent. Popping then returns to the betslip screen.
                if (toParent == null) {
                    Betslip.getCurrent().addPart(part);
                } else {
                    Betslip.getCurrent().addChild(toParent, part);
                }
                fragmentManager.popBackStack();
            }

        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "bet_input")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * For this game and the next ones, the edit and placed callbacks do nothing. Only Back is
     * wired, popping to the screen below.
     */
    private void switchToFragmentBetslipQuininha() {
        com.lanvitix.quininha.FragmentBetslip f = new com.lanvitix.quininha.FragmentBetslip();
        f.setListener(new com.lanvitix.quininha.FragmentBetslip.FragmentBetslipInterface() {

            @Override
            public void onEditPart(com.lanvitix.quininha.classes.TicketPart part) {
                // empty
            }

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
            }

            @Override
            public void onBetslipPlaced() {
                // empty
            }

        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_quina")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentBetslipSeninha() {
        com.lanvitix.seninha.FragmentBetslip f = new com.lanvitix.seninha.FragmentBetslip();
        f.setListener(new com.lanvitix.seninha.FragmentBetslip.FragmentBetslipInterface() {

            @Override
            public void onEditPart(com.lanvitix.seninha.classes.TicketPart part) {
                // empty
            }

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
            }

            @Override
            public void onBetslipPlaced() {
                // empty
            }

        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_sena")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentBetslipLotinha() {
        com.lanvitix.lotinha.FragmentBetslip f = new com.lanvitix.lotinha.FragmentBetslip();
        f.setListener(new com.lanvitix.lotinha.FragmentBetslip.FragmentBetslipInterface() {

            @Override
            public void onEditPart(com.lanvitix.lotinha.classes.TicketPart part) {
                // empty
            }

            @Override
            public void onBackPressed() {
                fragmentManager.popBackStack();
            }

            @Override
            public void onBetslipPlaced() {
                // empty
            }

        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_lotinha")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentBetslipKeno() {
        com.lanvitix.keno20.FragmentBetslip f = new com.lanvitix.keno20.FragmentBetslip();
        f.setListener(new com.lanvitix.keno20.FragmentBetslip.FragmentBetslipInterface() {
            @Override public void onEditPart(com.lanvitix.keno20.classes.TicketPart part) { }
            @Override public void onBackPressed() { fragmentManager.popBackStack(); }
            @Override public void onBetslipPlaced() { }
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_keno")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentBetslipQuinaBr() {
        com.lanvitix.quinabr.FragmentBetslip f = new com.lanvitix.quinabr.FragmentBetslip();
        f.setListener(new com.lanvitix.quinabr.FragmentBetslip.FragmentBetslipInterface() {
            @Override public void onEditPart(com.lanvitix.quinabr.classes.TicketPart part) { }
            @Override public void onBackPressed() { fragmentManager.popBackStack(); }
            @Override public void onBetslipPlaced() { }
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_quinabr")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * Follows the same parent, child and edit pattern as the main game's betslip, using the ff
     * package's own classes and current betslip.
     */
    private void switchToFragmentBetslipFF() {
        com.lanvitix.ff.FragmentBetslip f = new com.lanvitix.ff.FragmentBetslip();
        f.setListener(new com.lanvitix.ff.FragmentBetslip.FragmentBetslipInterface() {
            @Override public void onBetTypeSelected(com.lanvitix.ff.classes.TicketPartInfo tpi, com.lanvitix.ff.classes.BetInfo betType) { switchToFragmentBetInputFF(tpi, betType, null); }
            @Override public void onEditPart(com.lanvitix.ff.classes.TicketPartInfo tpi) { switchToFragmentBetInputFF(null, tpi.BetType, tpi); }
            @Override public void onBackPressed() { fragmentManager.popBackStack(); }
            @Override public void onBetslipPlaced() { }
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "betslip_ff")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * The ff counterpart of switchToFragmentBetInput, with the same rules for tpi, tpiToEdit and
     * where placed parts go.
     */
    private void switchToFragmentBetInputFF(com.lanvitix.ff.classes.TicketPartInfo tpi, com.lanvitix.ff.classes.BetInfo betType, com.lanvitix.ff.classes.TicketPartInfo tpiToEdit) {
        com.lanvitix.ff.FragmentBetInput f = new com.lanvitix.ff.FragmentBetInput();
        f.setBetType(betType);
        f.setParentTpi(tpi);
        f.setTpiToEdit(tpiToEdit);
        f.setListener(new com.lanvitix.ff.FragmentBetInput.FragmentGameInputInterface() {
            @Override public void onBackPressed() { fragmentManager.popBackStack(); }
            @Override public void onPartPlaced(com.lanvitix.ff.classes.TicketPartInfo toParent, com.lanvitix.ff.classes.TicketPartInfo part) {
                if (toParent == null) com.lanvitix.ff.classes.Betslip.getCurrent().addPart(part);
                else com.lanvitix.ff.classes.Betslip.getCurrent().addChild(toParent, part);
                fragmentManager.popBackStack();
            }
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "bet_input_ff")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    private void switchToFragmentRifa() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new com.lanvitix.rifa.FragmentRaffles(), "rifa")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * The super4 game has no betslip wrapper here: its input fragment is shown directly, and
     * repeatTicket also lands here.
     */
    private void switchToFragmentSuper4() {
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, new FragmentGameInput(), "super4")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * Reuses the ticket-reading screen with repeat labels. The number and code it reads go to
     * repeatTicket.
     */
    private void switchToFragmentRepeatTicket() {
        FragmentReadTicket f = new FragmentReadTicket();
        f.setTitle(getString(R.string.repetir_bilhete));
        f.setButton(getString(R.string.repetir));
        // The listener always returns true. The outcome is reported later by repeatTicket through
        // messages and the button re-enable.
        f.setListener((String clubNumber, String serie) -> {
            repeatTicket(clubNumber, serie);
            return true;
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "repeat_ticket")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * Same reading screen with cancel labels, sending the values to cancelTicket.
     */
    private void switchToFragmentCancelTicket() {
        FragmentReadTicket f = new FragmentReadTicket();
        f.setTitle(getString(R.string.cancelar_bilhete));
        f.setButton(getString(R.string.confirmar));
        f.setListener((String clubNumber, String serie) -> {
            cancelTicket(clubNumber, serie);
            return true;
        });
        fragmentManager.beginTransaction()
        .replace(R.id.content_container, f, "cancel_ticket")
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    /**
     * A null number means the reader's back button, which just pops. Otherwise the ticket is
     * fetched and opened in the betslip of whichever game class comes back.
     */
    private void repeatTicket(String ticketNumber, String ticketCode) {
        if (ticketNumber == null) { // FragmentReadTicket's back button
            fragmentManager.popBackStack();
            return;
        }
        showWaitDialog(0);
        new TransactionHelper().getTicket(this, ticketNumber, ticketCode, sr -> {
            hideWaitDialog();
            if (sr.Success) {
                // The reader is popped before the betslip is pushed, so Back from the repeated
                // betslip returns to the menu, not the reader.
                fragmentManager.popBackStack();
                if (sr.Data instanceof Betslip) {
                    Betslip betslip = (Betslip)sr.Data;
                    // The main game copies the ticket with setBetslip. Every other game uses
                    // setToRepeat on its own current betslip.
                    Betslip.getCurrent().setBetslip(betslip);
                    switchToFragmentBetslipJB();
                } else if (sr.Data instanceof com.lanvitix.seninha.classes.Betslip) {
                    com.lanvitix.seninha.classes.Betslip betslip = (com.lanvitix.seninha.classes.Betslip)sr.Data;
                    com.lanvitix.seninha.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipSeninha();
                } else if (sr.Data instanceof com.lanvitix.quininha.classes.Betslip) {
                    com.lanvitix.quininha.classes.Betslip betslip = (com.lanvitix.quininha.classes.Betslip)sr.Data;
                    com.lanvitix.quininha.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipQuininha();
                } else if (sr.Data instanceof com.lanvitix.lotinha.classes.Betslip) {
                    com.lanvitix.lotinha.classes.Betslip betslip = (com.lanvitix.lotinha.classes.Betslip)sr.Data;
                    com.lanvitix.lotinha.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipLotinha();
                } else if (sr.Data instanceof com.lanvitix.keno20.classes.Betslip) {
                    com.lanvitix.keno20.classes.Betslip betslip = (com.lanvitix.keno20.classes.Betslip)sr.Data;
                    com.lanvitix.keno20.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipKeno();
                } else if (sr.Data instanceof com.lanvitix.quinabr.classes.Betslip) {
                    com.lanvitix.quinabr.classes.Betslip betslip = (com.lanvitix.quinabr.classes.Betslip)sr.Data;
                    com.lanvitix.quinabr.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipQuinaBr();
                } else if (sr.Data instanceof com.lanvitix.ff.classes.Betslip) {
                    com.lanvitix.ff.classes.Betslip betslip = (com.lanvitix.ff.classes.Betslip)sr.Data;
                    com.lanvitix.ff.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentBetslipFF();
                } else if (sr.Data instanceof com.lanvitix.super4.classes.Betslip) {
                    com.lanvitix.super4.classes.Betslip betslip = (com.lanvitix.super4.classes.Betslip)sr.Data;
                    com.lanvitix.super4.classes.Betslip.getCurrent().setToRepeat(betslip);
                    switchToFragmentSuper4();
                } else {
                    // Any other returned class, the rifa betslip included, only gets this message
                    // and leaves the reader on screen.
                    Globals.showMessage(this, "Repetir n\u00e3o suportado para este tipo de bilhete");
                }
            } else {
                // On failure Data holds the message text. The reader's button is re-enabled so
                // another try is possible.
                Globals.showMessage(this, (String)sr.Data);
                enableReadTicketButton();
            }
        });
    }

    private void cancelTicket(String ticketNumber, String ticketCode) {
        if (ticketNumber == null) { // FragmentReadTicket's back button
            fragmentManager.popBackStack();
            return;
        }
        showWaitDialog(0);
        new TransactionHelper().cancelTicket(this, ticketNumber, ticketCode, sr -> {
            hideWaitDialog();
            if (sr.Success) {
                // After a successful cancel the reader is popped, back to the screen it was opened
                // from.
                Globals.showMessage(this, getString(R.string.bilhete_cancelado));
                // back to last destination fragment
                fragmentManager.popBackStack();
            } else {
                Globals.showMessage(this, (String)sr.Data);
                enableReadTicketButton();
            }
        });
    }

    /** FragmentReadTicket disables its button on each try; after a failed one it may try again. */
    private void enableReadTicketButton() {
        // findFragmentById returns the fragment showing in content_container. The button is
        // touched only if that is still the reader and its view exists.
        Fragment f = fragmentManager.findFragmentById(R.id.content_container);
        if (f instanceof FragmentReadTicket && f.getView() != null) f.getView().findViewById(R.id.button1).setEnabled(true);
    }

    // called by FragmentDynamicMenu upon selecting a function
    public void onFunction(int id) {
        // Maps menu ids to actions. Most push a fragment, bingo and the hunt game open their own
        // activities, sports launches another installed app, and the Pix entries open dialogs.
        if (id == R.id.funcJogo) {
            switchToFragmentBetslipJB();
        } else if (id == R.id.funcQuina) {
            switchToFragmentBetslipQuininha();
        } else if (id == R.id.funcSeninha) {
            switchToFragmentBetslipSeninha();
        } else if (id == R.id.funcLotinha) {
            switchToFragmentBetslipLotinha();
        } else if (id == R.id.funcKeno) {
            switchToFragmentBetslipKeno();
        } else if (id == R.id.funcQuinaBr) {
            switchToFragmentBetslipQuinaBr();
        } else if (id == R.id.funcFutebolFacil) {
            switchToFragmentBetslipFF();
        } else if (id == R.id.funcBingo) {
            startActivity(new Intent(this, BingoWebView.class));
        } else if (id == R.id.funcCacada) {
            startActivity(new Intent(this, CacadaWebView.class));
        } else if (id == R.id.funcRifa) {
            switchToFragmentRifa();
        } else if (id == R.id.funcSuper4) {
            switchToFragmentSuper4();
        } else if (id == R.id.funcEsportes) {
            // The sports entry launches another installed app by the package name Globals returns.
            // No package name means a "not installed" message.
            String packageName = Globals.getSportsPackageName(this);
            if (packageName != null) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            } else {
                Globals.showMessage(this, "Aplicativo de esportes n\u00e3o instalado");
            }
        } else if (id == R.id.funcLoterias) {
            switchToFragmentRaffles();
        } else if (id == R.id.funcPremiadas) {
            // The ids do not match the screens by name: funcPremiadas opens
            // FragmentOnlineTicketsAll2, funcTicketStatus opens FragmentWinnersAll2, and
            // funcPremiacao opens FragmentBets3.
            switchToFragmentJogo();
        } else if (id == R.id.funcTicketStatus) {
            switchToFragmentPremiadas();
        } else if (id == R.id.funcPremiacao) {
            switchToFragmentBets();
        } else if (id == R.id.funcDailyBalance) {
            switchToFragmentDailyBalance();
        } else if (id == R.id.funcPick) {
            switchToFragmentPick();
        } else if (id == R.id.funcGroups) {
            switchToFragmentGroups();
        } else if (id == R.id.funcResultados) {
            switchToFragmentResults();
        } else if (id == R.id.funcClients) {
            switchToFragmentClients();
        } else if (id == R.id.funcRelatorio) {
            switchToFragmentFinHistory();
        } else if (id == R.id.funcRepeat) {
            switchToFragmentRepeatTicket();
        } else if (id == R.id.funcCancelTicket) {
            switchToFragmentCancelTicket();
        } else if (id == R.id.funcPixDeposit) {
            // Both Pix dialogs are created with null as their second argument.
            new PixDialog(this, null).show();
        } else if (id == R.id.funcPixWithdraw) {
            new PixWithdrawDialog(this, null).show();
        } else if (id == R.id.funcLastTicket) {
            printLastTicket();
        }
    }

    /**
     * Fetches the user's last ticket and sends it to the printer. A failed fetch or an unhandled
     * ticket class shows "Nenhum bilhete encontrado" instead.
     */
    private void printLastTicket() {
        showWaitDialog(0);
        new TransactionHelper().getLastUserTicket(this, sr -> {
            hideWaitDialog();
            PrintDocument pd = sr.Success ? lastTicketDocument(sr.Data) : null;
            if (pd != null) {
                PrinterAgent.print(this, pd);
            } else {
                android.widget.Toast.makeText(this, "Nenhum bilhete encontrado", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The last ticket, of any game, a via up, as that game's ticket dialog prints it; null when there is none. */
    private PrintDocument lastTicketDocument(Object ticket) {
        if (ticket instanceof Betslip) {
            Betslip bs = (Betslip) ticket;
            // Each branch raises PrintVia on the fetched object before building the document, so
            // the reprint carries the next via number.
            bs.PrintVia++;
            return PrinterAgent.printTicket(this, bs);
        }
        if (ticket instanceof com.lanvitix.seninha.classes.Betslip) {
            com.lanvitix.seninha.classes.Betslip bs = (com.lanvitix.seninha.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printSenaTicket(this, bs, true);
        }
        if (ticket instanceof com.lanvitix.quininha.classes.Betslip) {
            com.lanvitix.quininha.classes.Betslip bs = (com.lanvitix.quininha.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printQuinaTicket(this, bs, true);
        }
        if (ticket instanceof com.lanvitix.keno20.classes.Betslip) {
            com.lanvitix.keno20.classes.Betslip bs = (com.lanvitix.keno20.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printKeno20Ticket(this, bs, true);
        }
        if (ticket instanceof com.lanvitix.lotinha.classes.Betslip) {
            com.lanvitix.lotinha.classes.Betslip bs = (com.lanvitix.lotinha.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printLotinhoTicket(this, bs, true);
        }
        if (ticket instanceof com.lanvitix.rifa.classes.Betslip) {
            com.lanvitix.rifa.classes.Betslip bs = (com.lanvitix.rifa.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printRifaTicket(this, bs, true);
        }
        if (ticket instanceof com.lanvitix.quinabr.classes.Betslip) {
            com.lanvitix.quinabr.classes.Betslip bs = (com.lanvitix.quinabr.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printQuinaBrTicket(this, bs);
        }
        if (ticket instanceof com.lanvitix.ff.classes.Betslip) {
            com.lanvitix.ff.classes.Betslip bs = (com.lanvitix.ff.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printFutebolFacilTicket(this, bs);
        }
        if (ticket instanceof com.lanvitix.super4.classes.Betslip) {
            com.lanvitix.super4.classes.Betslip bs = (com.lanvitix.super4.classes.Betslip) ticket;
            bs.PrintVia++;
            return PrinterAgent.printSuper4Ticket(this, bs);
        }
        // The main game and each of the eight listed game betslip classes have a branch. Any other
        // object, including null, ends here.
        return null;
    }

    /**
     * With wait 0 the dialog is shown at once, with a positive wait it is shown after that many
     * milliseconds. A dialog already showing is left as it is.
     */
    public void showWaitDialog(long wait) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.aguarde_));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            if (wait > 0) {
                // The delayed show only checks that the dialog exists, not whether hideWaitDialog
                // ran in the meantime.
                new Handler(this.getMainLooper()).postDelayed(() -> {
                    if (progressDialog != null) progressDialog.show();
                }, wait);
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so extra calls do no
     * harm.
     */
    public void hideWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Count 1 means only the menu is left (see switchToFragmentMenu), so Back then asks to
        // leave instead of popping the menu.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            // No more fragments, ask to close app
            new AlertDialog.Builder(this)
                .setTitle("Sair")
                .setMessage("Deseja realmente sair?")
                .setPositiveButton("Sim", (DialogInterface dialog, int which) -> {
                    // Confirming runs the default back handling and then finishes the activity.
                    super.onBackPressed();
                    finish();
                })
                .setNegativeButton("N\u00e3o", null)
                .show();
        }
    }

    /**
     * Asks for all permissions in the list when any one is missing. The app goes on to
     * loadOnePaneLayout whether or not they are granted.
     */
    private void getPermissions() {
        Log.d("AuthFlow", "MainActivity.getPermissions()");
        String permissions[] = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
        };
        for (String permi : permissions) {
            if (ContextCompat.checkSelfPermission(this, permi) != PackageManager.PERMISSION_GRANTED) {
                // The whole list is requested under code 100, not just the missing one, and the
                // loop stops at the first gap.
                ActivityCompat.requestPermissions(this, permissions, 100);
                return;
            }
        }
        // all permissions already granted
        loadOnePaneLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not checked. Any answer moves on to
        // loadOnePaneLayout.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // load application (do not wait for permissions grant)
        loadOnePaneLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            // The about text lists the version name, the club name and number (or "---" before a
            // club is known) and the terminal id.
            String info = getString(R.string.vers_o_) + " " + Globals.VERSION_NAME + "\n";
            info += "CLUBE: " + (Globals.clubInfo != null ? Globals.clubInfo.Name + " (" + Globals.clubInfo.Number + ")" : "---") + "\n";
            info += "ID TERMINAL: " + Globals.DEVICE_ID;

            new AlertDialog.Builder(this)
            .setTitle(R.string.about)
            .setMessage(info)
            .setPositiveButton("OK", null)
            .show();
            return true;
        } else if (id == R.id.printer_type) {
            // The printer type item opens the printer scan screen.
            startActivity(new Intent(this, ScanActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
