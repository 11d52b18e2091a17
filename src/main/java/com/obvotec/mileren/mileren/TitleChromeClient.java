package com.obvotec.mileren.mileren;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class TitleChromeClient extends WebChromeClient
{
    TitleChromeClient()
    {
    }
    @Override
    public void onReceivedTitle(WebView view, String aTitle)
    {
        // Null titles and titles that are only the page address are ignored.
        if (aTitle != null && !aTitle.startsWith("http") && view.getContext() instanceof Activity)
        {
            ((Activity) view.getContext()).setTitle(aTitle);
        }
    }
}
