package com.obvotec.mileren.mileren;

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
        // Null titles are ignored. The call below needs a non-null string.
        if (aTitle != null)
        {
            e.l0.j_2.x(aTitle, "http", false, 2, null);
        }
    }
}
