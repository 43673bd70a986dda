package com.lanvitix.jb_clube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;

import standin.StandInServer;

/**
 * Base of the tests that run the app from its start: the stand-in server in this JVM (one for all tests, since
 * NetServices reads {@code jbclube.auth_server} once, when it loads), MainActivity under Robolectric, the main
 * looper idled while the server answers, and views found in every window (activity, dialogs) by text or id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static: one server for every test in the JVM.
     */
    protected static StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the stand-in once and points the app at it (the setting, read when NetServices loads). */
    public static StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, read back through port().
            server = StandInServer.start(0);
            String url = "https://localhost:" + server.port() + "/";
            System.setProperty("jbclube.auth_server", url);
            if (!NetServices.AUTH_SERVER.equals(url)) { // NetServices was loaded earlier by another test: same values, set late
                NetServices.AUTH_SERVER = url;
                NetServices.AUTH_URI_BETA = url + "apk/auth.php";
                NetServices.GET_CLUB_URI_BETA = url + "apk/getClub.php";
                NetServices.SERVER_REGISTER = url + "apk/service/service_register.php";
            }
        }
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server();
        clearLogin();
    }

    /** Stops the tickers and clears the login, so later tests (of this or other classes) start clean. */
    @After
    public void stopApp() throws Exception {
        // The tickers are stopped so their scheduled ticks do not run during the next test.
        if (Globals.loginStatus != null) Globals.loginStatus.stopTicker();
        com.lanvitix.jb_clube.classes.DataSource.stopTicker();
        com.lanvitix.rifa.classes.DataSource.stopTicker();
        clearLogin();
        // Null puts NullPrinter back for the tests that count its logs.
        printer(null);
    }

    /** From here to the test's end, what is printed comes out on this paper, a line each (in place of NullPrinter). */
    protected static List<String> paper() throws Exception {
        // The list is returned at once and filled as documents print.
        List<String> lines = new ArrayList<>();
        printer(new PrinterDriver() {
            @Override
            public void printDocument(android.content.Context context, PrintDocument document) {
                // String.valueOf turns a null Content into "null" instead of throwing.
                for (PrintDocumentLine line : document.Lines) lines.add(String.valueOf(line.Content));
            }

            @Override
            public void close() {
            }

            @Override
            public boolean isConnected() {
                return true;
            }
        });
        return lines;
    }

    /** The terminal's built-in printer, as PrinterAgent keeps it once found (null: none, so NullPrinter). */
    private static void printer(PrinterDriver driver) throws Exception {
        // The private static field is reached by reflection: renaming it fails only when a test
        // runs.
        Field f = PrinterAgent.class.getDeclaredField("builtInDriver");
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, driver);
    }

    private static void clearLogin() {
        Globals.clubInfo = null;
        Globals.userInfo = null;
        Globals.adminInfo = null;
        Globals.Password = null;
    }

    /** Launches MainActivity and waits for the login dialog (or the device authorization screen). */
    protected MainActivity launch() {
        start();
        grantPermissions();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_login") != null
                || activity.getSupportFragmentManager().findFragmentByTag("fragment_auth") != null);
        return activity;
    }

    /** Creates MainActivity: it shows a wait dialog and looks up the club. */
    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** After the club lookup the app asks for permissions: the person grants them all. Returns those asked. */
    protected String[] grantPermissions() {
        // If no request comes within the wait, req stays null and nothing is granted.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null) return new String[0];
        shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        // new int[n] is all 0, which is PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        return req.requestedPermissions;
    }

    /** Types user and password in the login dialog and presses Entrar; waits for the reply. */
    protected void login(String user, String password) {
        setText(R.id.editText1, user);
        setText(R.id.editText2, password);
        click(R.id.button1);
        waitIdle();
    }

    /** Logs in, answers "Não" to saving the login, and waits for the function menu (built on the first status tick). */
    protected void loginToMenu(String user, String password) {
        login(user, password);
        toMenu();
    }

    /** After a login: answers "Não" to saving it and waits for the menu (built on the first status tick). */
    protected void toMenu() {
        // The save prompt may not appear, so it is answered only when shown.
        if (text("Deseja salvar") != null) click("Não");
        // The menu is built on the first status tick, so the clock is moved first.
        tick();
        assertTrue("menu after login; screen: " + texts(), waitFor(() -> !menu().isEmpty()));
    }

    /** The labels of the function menu's buttons. */
    protected List<String> menu() {
        List<String> out = new ArrayList<>();
        View root = view(R.id.rootView);
        if (root != null) collectMenu(root, out);
        return out;
    }

    private static void collectMenu(View v, List<String> out) {
        if (v instanceof com.lanvitix.jb_clube.classes.GlyphButton) {
            out.add(String.valueOf(((TextView) v.findViewById(R.id.textView)).getText()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectMenu(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Lets the status ticker's 5 s pass and waits for its reply. */
    public static void tick() {
        // Moves the main looper's clock past the ticker's 5 s so its task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitIdle();
        // The condition is never true, so this just idles 10 rounds, about 200 ms, for the reply.
        waitFor(() -> false, 10);
    }

    /** Runs main-looper tasks until cond holds or about 10 s pass (Volley replies arrive on the main looper). */
    public static boolean waitFor(BooleanSupplier cond) {
        // 500 rounds of at least 20 ms each gives about 10 s.
        return waitFor(cond, 500);
    }

    public static boolean waitFor(BooleanSupplier cond, int rounds) {
        for (int i = 0; i < rounds; i++) {
            // The looper is idled before the check so replies already posted are handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** Idles until no wait/progress dialog shows (the server has answered). */
    public static void waitIdle() {
        waitFor(() -> {
            // A wait dialog needs both a shown ProgressBar and a text starting "Aguarde" in the
            // same window. If the wait times out, the caller goes on anyway.
            for (View r : roots()) if (find(r, v -> v instanceof android.widget.ProgressBar && v.isShown()) != null
                    && find(r, v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).startsWith("Aguarde")) != null) return false;
            return true;
        });
    }

    /** The root views of all windows shown (activity first, newest dialog last). */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            // WindowManagerGlobal keeps every window's root in mViews, in the order the windows
            // were added.
            Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field f = g.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> out = new ArrayList<>();
            // Windows not shown are left out.
            for (View v : (List<View>) f.get(g)) if (v.isShown()) out.add(v);
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static View find(View v, Predicate<View> p) {
        // Depth first: the view itself, then its children in order. The first match is returned.
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), p);
                if (r != null) return r;
            }
        return null;
    }

    /** The shown view with this id, newest window first. */
    public static View view(int id) {
        List<View> rs = roots();
        // Searches newest first, so a dialog's view wins over the activity's view with the same
        // id.
        for (int i = rs.size() - 1; i >= 0; i--) {
            View v = find(rs.get(i), x -> x.getId() == id && x.isShown());
            if (v != null) return v;
        }
        return null;
    }

    /** The shown TextView (or Button) whose text contains s, newest window first. */
    public static TextView text(String s) {
        List<View> rs = roots();
        for (int i = rs.size() - 1; i >= 0; i--) {
            // Matches on contains, so a partial text is enough and the first such view is
            // returned.
            View v = find(rs.get(i), x -> x instanceof TextView && x.isShown() && String.valueOf(((TextView) x).getText()).contains(s));
            if (v != null) return (TextView) v;
        }
        return null;
    }

    public static void setText(int id, String s) {
        View v = view(id);
        assertTrue("no field " + id + "; screen: " + texts(), v instanceof EditText);
        ((EditText) v).setText(s);
    }

    public static void click(int id) {
        View v = view(id);
        assertTrue("no view " + id + "; screen: " + texts(), v != null);
        v.performClick();
        // The looper is idled after each click so the tasks it posted have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(String s) {
        TextView v = text(s);
        assertTrue("no '" + s + "'; screen: " + texts(), v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in every window, one list per window. */
    public static List<List<String>> texts() {
        List<List<String>> out = new ArrayList<>();
        for (View r : roots()) {
            List<String> t = new ArrayList<>();
            collect(r, t);
            out.add(t);
        }
        return out;
    }

    private static void collect(View v, List<String> t) {
        // Hidden views and their children are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) t.add(s.toString());
            else if (((TextView) v).getHint() != null) t.add("[" + ((TextView) v).getHint() + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), t);
    }
}
