/*
 * Drives the menu into the Bingo and Caçada activities. It checks that each one loads a URL on the
 * test server with the logged-in user as u.
 */
package com.lanvitix.bingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lanvitix.cacada.CacadaWebView;
import com.lanvitix.jb_clube.GameTest;
import com.lanvitix.jb_clube.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Bingo and Caçada from the function menu: each activity asks the stand-in for its page and loads it. */
public class WebGamesRunTest extends GameTest {

    private String pageOf(String function, Class<? extends Activity> type) {
        open(function);
        // Robolectric only records the started activity, so the test builds it from that intent to
        // run it with what the menu sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(type, intent).setup().get();
        WebView wv = game.findViewById(R.id.my_webview);
        // The URL may be set after setup returns, so the test polls until one is loaded.
        waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
        return shadowOf(wv).getLastLoadedUrl();
    }

    @Test
    public void bingoAndCacadaLoadTheirPages() {
        launch();
        loginToMenu("cliente", "1234");
        String base = "https://localhost:" + server.port();
        assertEquals(base + "/bingo/?u=cliente", pageOf("Binguinho", BingoWebView.class));
        assertEquals(base + "/cacada/?u=cliente", pageOf("Caçada", CacadaWebView.class));
    }
}
