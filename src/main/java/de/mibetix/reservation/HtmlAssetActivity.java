/*
 * Shows a bundled HTML page full screen in a WebView: the static launchers put the asset's file
 * name into the intent, and onCreate reads it back and loads that page.
 */
package de.mibetix.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows one of the app's HTML pages from its assets.
 */
public class HtmlAssetActivity extends AppCompatActivity {

    private static final String EXTRA_PAGE = "page";

    public static void launchForTerms(Context context) {
        launch(context, "terms.html");
    }

    public static void launchForPrivacy(Context context) {
        launch(context, "privacy.html");
    }

    private static void launch(Context context, String page) {
        context.startActivity(new Intent(context, HtmlAssetActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(EXTRA_PAGE));
    }
}
