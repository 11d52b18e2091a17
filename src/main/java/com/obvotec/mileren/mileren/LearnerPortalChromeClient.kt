/*
 * Sends the portal WebView's new-window requests to another app, and accepts file chooser requests
 * without opening a chooser.
 */
package com.obvotec.mileren.mileren

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class LearnerPortalChromeClient : WebChromeClient() {
    /**
     * Reads the URL from the hit test of the last touch and opens it with ACTION_VIEW; returning
     * false means the WebView creates no window.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val hitTestResult: WebView.HitTestResult = view.hitTestResult
        val url: String = hitTestResult.extra ?: return false
        try {
            view.context.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
        }
        return false
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

    /**
     * Returning true claims the request, but filePathCallback is never invoked.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        return true
    }
}
