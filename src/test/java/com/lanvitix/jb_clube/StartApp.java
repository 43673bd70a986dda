package com.lanvitix.jb_clube;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The program's start (README, "Starting the app"): the stand-in server, MainActivity under Robolectric pointed at
 * it, the club lookup, permissions and login dialog; with -Dstart.user and -Dstart.password, the login and the
 * function menu. Each screen is written to target/screens/NN-name.png and its texts are printed.
 * Not part of the normal test run (surefire excludes it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private int shots;

    @Test
    public void start() {
        System.out.println("stand-in server: " + System.getProperty("jbclube.auth_server"));
        super.start();
        screen("started"); // the club lookup runs behind a wait dialog (often answered by now)
        System.out.println("permissions asked and granted: " + Arrays.toString(grantPermissions()));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_login") != null
                || activity.getSupportFragmentManager().findFragmentByTag("fragment_auth") != null);
        System.out.println("club: " + (Globals.clubInfo != null ? Globals.clubInfo.Name + " (" + Globals.clubInfo.Number + ")" : "none")
                + ", device id: " + Globals.DEVICE_ID);
        screen("login");
        String user = System.getProperty("start.user", ""), password = System.getProperty("start.password", "");
        // Without -Dstart.user the run stops at the login screen.
        if (user.isEmpty()) return;
        login(user, password);
        screen("after-login");
        // Answers Não to the save question if it appears.
        if (text("Deseja salvar") != null) click("Não");
        tick();
        waitFor(() -> !menu().isEmpty());
        screen("menu");
        System.out.println("function menu: " + menu());
    }

    /** Draws every window shown (activity, then dialogs centred on it) into target/screens/NN-name.png. */
    private void screen(String name) {
        // The first shot skips waitIdle, so it shows the state straight after start.
        if (shots > 0) waitIdle();
        List<View> roots = roots();
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) avoids a zero size, which Bitmap.createBitmap refuses when the decor view
        // is not yet laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        for (View r : roots) {
            int save = c.save();
            if (r != decor) {
                // Dims everything drawn so far with 50% black before each dialog.
                c.drawColor(0x80000000);
                // Centres the dialog; Math.max(0, …) pins one larger than the activity to the
                // top-left.
                c.translate(Math.max(0, (bmp.getWidth() - r.getWidth()) / 2f), Math.max(0, (bmp.getHeight() - r.getHeight()) / 2f));
            }
            r.draw(c);
            // Restores the canvas so one dialog's translation doesn't carry over to the next.
            c.restoreToCount(save);
        }
        // For example, the third shot named menu is written to 03-menu.png.
        File f = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("== screen " + f + "\n   texts: " + texts());
    }
}
