package com.obvotec.mileren.mileren

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class LearnerPortalChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val hrDiscovery: WebView.HitTestResult = view.hitTestResult
        val murl: String = hrDiscovery.extra ?: return false
        try {
            view.context.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(murl)))
        } catch (_: ActivityNotFoundException) {
        }
        return false
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(mWebView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        return true
    }
}
