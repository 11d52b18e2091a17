/*
 * Decides how links clicked inside a WebView are handled: mailto: links go to an ACTION_SENDTO
 * intent and tel: links go to an ACTION_DIAL intent, while every other URL loads in the WebView.
 * The request-based overload converts the request's URI to a string and delegates, so both
 * callback forms share one check.
 */
package com.obvotec.mileren.mileren;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages in the WebView; mailto: and tel: links go to the mail and phone apps.
 */
public final class PageWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based callback; its URI is turned into a string so the prefix checks below
        // run only once.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix match is case-sensitive: "MAILTO:x" does not match here and loads in the
        // WebView instead.
        if (url.startsWith("mailto:")) {
            view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        // Returning false lets the WebView load the URL itself.
        return false;
    }
}
