/*
 * Shows a web page whose address the server supplies. Each time the activity resumes it requests
 * the URL, URL-decodes the "data" string of the JSON reply and loads it into a WebView with
 * JavaScript, DOM storage and cookies enabled. onCreate only sets up a portrait, full-screen
 * window with no action bar. onPause tears the WebView down and finishes the activity, so leaving
 * the screen ends it. If the page closes its own window, that is turned into a back press.
 */
package com.lanvitix.cacada;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class CacadaWebView extends AppCompatActivity {


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cacada);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because onPause finishes the activity, this normally runs once per instance, right after
        // onCreate.
        loadPage();
    }


    private void loadPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vertical", "");

        Globals.netServices.get("service/service_jb_beta3.php?f=getCacadaUrl", params, netResponse -> {

            // The progress bar is hidden before the result is checked, so it disappears on success
            // and on both error paths.
            findViewById(R.id.progressBar7).setVisibility(View.GONE);

            if (netResponse.Success) {
                try {
                    // The reply body must be JSON with a "data" string holding a URL-encoded
                    // address. A JSON or decode failure lands in the catch and shows "ERRO [1]". A
                    // failed request shows "ERRO [2]" instead.
                    openUrl(URLDecoder.decode(new JSONObject(netResponse.ResponseData.toString()).getString("data")));
                } catch (Exception e) {
                    Globals.showMessage(CacadaWebView.this, "ERRO [1]");
                    e.printStackTrace();
                }
            } else {
                Globals.showMessage(CacadaWebView.this, "ERRO [2]");
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(String url) {
        WebView wv = findViewById(R.id.my_webview);

        WebSettings ws = wv.getSettings();
        // A scale of 0 leaves the initial zoom to the WebView, which together with overview mode
        // and the wide viewport fits the page width to the screen.
        wv.setInitialScale(0);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setAllowContentAccess(true);
        try {
            ws.setAllowUniversalAccessFromFileURLs(false);
            ws.setAllowFileAccessFromFileURLs(false);
        } catch (Exception ignored) {
        }
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ws.setSafeBrowsingEnabled(false);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        // Remote debugging of the page follows the app's debuggable flag, so it is on only in
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Without a chrome client, a window.close() from the page would never reach onCloseWindow
        // below.
        wv.setWebChromeClient(new MyCustomChromeClient());
        wv.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView mWebView = findViewById(R.id.my_webview);
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            // A destroyed WebView cannot be used again, so the activity is finished right after.
            mWebView.destroy();
        }

        finish();
    }


    private class MyCustomChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Goes through the back dispatcher, so any registered back callbacks run before the
            // default handling finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

}
