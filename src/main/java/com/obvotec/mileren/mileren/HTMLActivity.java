package com.obvotec.mileren.mileren;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.security.NetworkSecurityPolicy;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import java.io.File;

public final class HTMLActivity extends BaseActivity
{
    public WebView webView;

    @Override
    public void onBackPressed()
    {
        if (this.webView.canGoBack())
        {
            this.webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before findViewById, or the lookup below returns null and
        // the setup fails.
        setContentView(LayoutIds.activity_html);

        this.webView = findViewById(IdResources.webView);

        this.webView.setWebViewClient(new PageWebViewClient());

        this.webView.setWebChromeClient(new TitleChromeClient());

        WebSettings webViewSettings = this.webView.getSettings();

        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        // File URLs may not reach other files or origins through scripts, which matters because
        // local files are loaded below with JavaScript enabled.
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        // Remote debugging is on only when the app's flags mark it debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();

        final String url = getIntent().getStringExtra("URL");
        final String scheme = Uri.parse(url).getScheme();
        // Both checks are needed: startsWith alone would accept text like httpfoo, while the
        // parsed scheme must be exactly http or https.
        if (url.startsWith("http") && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))
        {
            this.webView.loadUrl(url);
        }
        else
        {
            if (new File(url).exists())
            {
                this.webView.loadUrl("file://" + url);
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up goes through onBackPressed, so it follows the same history-first rule.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
