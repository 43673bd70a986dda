/*
 * Shows a page inside a portrait, fullscreen WebView, where the page address comes from a remote
 * service call. onResume calls loadPage; its callback hides the progress bar, reads the JSON
 * "data" field, URL-decodes it and passes the result to openUrl, which sets up the WebView and
 * cookies, then loads the page. onPause destroys the WebView and finishes the activity, so each
 * launch fetches and loads the page afresh. The two failure paths show different error codes.
 */
package com.lanvitix.bingo;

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

public class BingoWebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cacada);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPage();
    }

    private void loadPage() {
        HashMap<String, String> itens = new HashMap<>();
        itens.put("vertical", "");

        Globals.netServices.get("service/service_jb_beta3.php?f=getBingoUrl", itens,

                result -> {
                    // Hidden before the outcome is checked, so the spinner goes away on success
                    // and on failure alike.
                    findViewById(R.id.progressBar7).setVisibility(View.GONE);

                    if (result.Success) {
                        try {
                            openUrl(URLDecoder.decode((new JSONObject(result.ResponseData.toString())).getString("data")));

                        } catch (Exception e) {
                            Globals.showMessage(this, "ERRO [1]");
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request gets a code distinct from a parse failure ([1]), so the
                        // two cases can be told apart.
                        Globals.showMessage(this, "ERRO [2]");
                    }
                }
        );
    }

    private void openUrl(String url) {
        WebView webView = findViewById(R.id.my_webview);

        WebSettings webSettings = webView.getSettings();
        // Scale 0 keeps the WebView's default zoom; with overview mode and wide viewport the page
        // is laid out at its own width and zoomed out to fit.
        webView.setInitialScale(0);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        // Any exception from these two setters is swallowed so the page still loads.
        try {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        } catch (Exception ignored) {
        }

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only when the FLAG_DEBUGGABLE bit is set.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebChromeClient(new MyCustomChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();

        WebView webView = findViewById(R.id.my_webview);

        // The null check covers a layout that lacks the WebView.
        if (webView != null) {
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();

            webView.destroy();
        }

        // Finishing here ends the activity whenever it leaves the foreground.
        finish();
    }

    private class MyCustomChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // When the page closes its window, this acts as a back press.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
