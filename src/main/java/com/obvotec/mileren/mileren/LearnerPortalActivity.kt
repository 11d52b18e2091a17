/*
 * Opens the learner portal in a WebView and signs the user in through a single sign-on callback
 * URL built in onCreate. A payload of the user name and an expiry five minutes ahead is
 * base64-encoded, signed with HMAC-SHA256 under the application's API key, and both go into the
 * callback URL. After each page finishes loading, the WebViewClient runs script that redirects
 * window.close, writes two localStorage entries and appends the bundled style.css as a style
 * element.
 */
package com.obvotec.mileren.mileren

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.InputStream
import java.io.UnsupportedEncodingException

class LearnerPortalActivity : BaseActivity() {

    lateinit var webView: WebView
    private var baseUrl: String? = null

    /**
     * NO_WRAP keeps line breaks out of the encoded text, which is both signed and URL-encoded
     * later.
     */
    private fun encodeBase64(raw: String): String {
        val data = raw.toByteArray(Charsets.UTF_8)
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
    }

    /**
     * Returns the HMAC-SHA256 of encodedUrl under key as 64 lowercase hex characters, or an empty
     * string if any exception is thrown.
     */
    private fun hmacSha256Hex(encodedUrl: String, key: String): String {
        val HMAC_SHA256 = "HmacSHA256"
        try {
            val mac = javax.crypto.Mac.getInstance(HMAC_SHA256)
            val secretKey = javax.crypto.spec.SecretKeySpec(key.toByteArray(charset("UTF-8")), HMAC_SHA256)
            mac.init(secretKey)
            val digest = mac.doFinal(encodedUrl.toByteArray(charset("UTF-8")))
            return com.google.android.gms.common.util.Hex.bytesToStringUppercase(digest).toLowerCase()
        } catch (_: Exception) {
            println("Error")
            return ""
        }
    }

    // UTC timestamp five minutes from now, formatted as yyyy-MM-dd'T'HH:mm:ss'Z'
    fun getExpiryTimestamp(): String {
        val timestamp = java.util.Date()
        val dateFormatter = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        dateFormatter.timeZone = java.util.TimeZone.getTimeZone("UTC")
        // Date normalizes minute overflow, so 23:57 becomes 00:02 on the next day.
        timestamp.minutes += 5
        return dateFormatter.format(timestamp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_learner_portal)

        val expiry = getExpiryTimestamp()
        // A null application scope leaves apiKey null, so the hash below stays empty.
        val apiKey = (application as MilerenApplication).getApplicationScope()?.getApiKey()
        val domainPrefix = (application as MilerenApplication).getApplicationScope()?.getHost()
        val user = (application as MilerenApplication).getUserProfileService().getUserFromRealm().getUserName()

        // The payload holds the raw user name and expiry; it is base64-encoded before going into
        // the URL.
        val payload = "user=" + user + "&exp=" + expiry
        // Taken from the "loc" extra; if the extra is missing, baseUrl stays null.
        baseUrl = intent.extras?.get("loc") as String?
        var sso = encodeBase64(payload)
        var hash = ""
        if (apiKey != null) {
            hash = hmacSha256Hex(sso, apiKey)
        }

        // Single sign-on callback: the signed hash plus the base64 payload
        val ssoUrl = "${baseUrl}/#/access/sso/callback/hash/$hash?sso=${Uri.encode(sso)}"

        webView = findViewById<WebView>(R.id.webview)
        val settings = webView.settings
        // JavaScript and DOM storage are both needed by the scripts evaluated in onPageFinished,
        // which write localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.saveFormData = false

        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        //File extension access
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false

        // With multiple windows supported, new-window requests reach onCreateWindow in
        // LearnerPortalChromeClient.
        settings.setSupportMultipleWindows(true)
        settings.setAppCachePath(applicationContext?.cacheDir?.absolutePath)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webView.webChromeClient = LearnerPortalChromeClient()

        // Sizes the buffer with available() and reads once; on IllegalStateException it logs and
        // returns null.
        val readAsset: (String) -> ByteArray? = { filename ->
            var fstream: InputStream? = null
            var bytes: ByteArray? = null
            try {
                fstream = assets.open(filename)
                bytes = ByteArray(fstream!!.available())
                fstream!!.read(bytes)
                fstream!!.close()
            } catch (e: IllegalStateException) {
                Log.w("LEARNER PORTAL", "Unable to read assets", e)
                bytes = null
            }
            bytes
        }
        // Set our custom webviewClient
        webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (webView != null) {
                    val stylesheet = readAsset("style.css")
                    val encoded = Base64.encodeToString(stylesheet, Base64.NO_WRAP)
                    val script = "window.close = function() { location.href = 'ios://window.close'; };\n" +
                            "window.localStorage['ngStorage-returnTo'] = '[\"app.private.cpd.list\",{}]'\n" +
                            "window.localStorage['ngStorage-scope'] = '\"${domainPrefix}\";'"
                    webView.evaluateJavascript(script, null)
                    // The stylesheet travels as base64 and is decoded with atob, so quotes in the
                    // CSS cannot break the JavaScript string literal.
                    val jsscript = "var parent = document.getElementsByTagName('head').item(0);" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            "style.innerHTML = window.atob('" + encoded + "');" +
                            "parent.appendChild(style)"
                    webView.evaluateJavascript(jsscript, null)
                }
            }
        }

        try {
            webView.loadUrl(ssoUrl)

            // Remote debugging of web contents is turned on only for debuggable builds on KitKat
            // or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
}
