/*
 * Runs an Auth0 token sign-in inside a WebView and returns the tokens to the hosting activity.
 * onCreateView builds the authorize URL from the application scope's tenant, client and connection
 * settings, clears cache and cookies, and loads the page. It also stores callbackUri, which
 * AuthWebViewClient checks each navigation against. A callback navigation either sets an error
 * result or reads the tokens from the URL fragment, sets RESULT_OK and calls the activity's login
 * controller. A back-press callback registered in onCreate steps back through WebView history, and
 * its enabled state follows that history.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.util.AuthResultCodes
import com.obvotec.mileren.mileren.util.Callbacks

class Auth0Fragment : Fragment() {

    private var ssoConnection: String? = null
    /**
     * Combined with the tenant host in onCreateView to form callbackUri, and must equal the
     * redirect_uri path in authUrl, or callbacks would never be recognised.
     */
    private val callbackPath = "sso-callback"
    private var webView: WebView? = null
    private var authUrl: String? = null
    private var callbackUri: Uri? = null
    private var backCallback: OnBackPressedCallback? = null

    companion object {
        /**
         * Extra name under which the Callbacks result is put into the returned intent; readers of
         * the result get it through getAuthResultKey.
         */
        private var resultKey: String = "AUTHENTICATION_RESULT"
        fun getAuthResultKey() : String {
            return resultKey;
        }
    }

    private fun isCallbackUrl(url: String): Boolean {
        val expected = callbackUri ?: return false
        val uri = Uri.parse(url)
        return uri.scheme.equals(expected.scheme, ignoreCase = true) &&
                uri.host.equals(expected.host, ignoreCase = true) &&
                uri.path == expected.path
    }

    /**
     * Does nothing when there is no WebView, it is detached, or it is at the first page of its
     * history.
     */
    fun goBackIfPossible() {
        webView?.apply {
            if (isAttachedToWindow && canGoBack()) {
                goBack()
            }
        }
    }

    private inner class AuthWebViewClient : WebViewClient() {
        /**
         * Re-evaluated after every visit, so at the first page the callback is disabled and back
         * presses reach the activity instead.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            view?.let {
                backCallback?.isEnabled = it.canGoBack()
            }
        }

        /**
         * Returning true stops the WebView from loading the URL. Only callback URLs carrying an
         * error or a fragment are consumed, and every other URL loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isCallbackUrl(url)) {
                val uri = Uri.parse(url)
                // Both forms count, e.g. "?error=access_denied" in the query or "#error=..." in
                // the fragment.
                if (uri.getQueryParameter("error") != null || uri.fragment?.startsWith("error") == true) {
                    activity?.setResult(AuthResultCodes.getErrorCode())
                } else if (url.contains("#")) {
                    // Takes the text after the first "#". For example,
                    // ".../sso-callback#access_token=abc&token_type=Bearer" gives
                    // "access_token=abc&token_type=Bearer".
                    val response = url.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    val tokens = response.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Taken by name: the parameters come in no set order, and an id token only when asked for
                    val access_token: String = tokens.firstOrNull { it.startsWith("access_token=") } ?: ""
                    // A missing token becomes "", so substringAfter below also yields "".
                    // "access_token=abc" yields "abc", and an "=" inside the value is kept because
                    // only the first one splits.
                    val id_token: String = tokens.firstOrNull { it.startsWith("id_token=") } ?: ""

                    val returnIntent = Intent()
                    val returnResults = Callbacks()
                    // The id token value goes to onStart and the access token value to onStop. The
                    // object then travels in the intent under the result key.
                    returnResults.onStart(id_token.substringAfter("="))
                    returnResults.onStop(access_token.substringAfter("="))
                    returnIntent.putExtra(getAuthResultKey(), returnResults)
                    activity?.setResult(Activity.RESULT_OK, returnIntent)
                    (activity as BaseActivity).loginController.loginWithSso(access_token)
                } else {
                    // A callback URL with neither an error nor a fragment is left to load
                    // normally.
                    return false
                }
                return true
            }
            return false
        }
    }

    private inner class AuthChromeClient : WebChromeClient()

    fun createChromeClient(): WebChromeClient {
        return AuthChromeClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it only receives back presses while the fragment
        // is started and goes away when the fragment is destroyed.
        backCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            goBackIfPossible()
        }
    }

    @SuppressWarnings("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val ll = LinearLayout(context)
        val activity = activity as BaseActivity
        val ssoClient = activity.milerenApplication.applicationScope?.ssoClient
        ssoConnection = activity.milerenApplication.applicationScope?.ssoConnection
        val ssoTenant = activity.milerenApplication.applicationScope?.getSsoTenant()
        val matchParentParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The connection setting may carry extra parts after "!"; only the first is the connection name
        var connSplit = ssoConnection!!.split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // For example, "corp-ad!extra" gives the connection name "corp-ad".
        var connName: String = connSplit[0]
        // response_type=token asks for the tokens in the URL fragment, which is why the callback
        // handler parses after "#". redirect_uri has to match callbackUri on the next line.
        authUrl = "https://$ssoTenant.auth0.com/authorize?client_id=$ssoClient&response_type=token&connection=$connName&scope=openid%20profile%20email&redirect_uri=https://$ssoTenant.auth0.com/sso-callback"
        callbackUri = Uri.parse("https://$ssoTenant.auth0.com/$callbackPath")
        webView = WebView(activity)
        webView?.isVerticalScrollBarEnabled = false
        webView?.isHorizontalScrollBarEnabled = false
        webView?.settings?.javaScriptEnabled = true
        webView?.layoutParams = matchParentParams
        webView?.settings!!.savePassword = false
        // Starts each sign-in without cached pages or back history from an earlier one.
        webView?.clearCache(true)
        webView?.clearHistory()

        val webSettings: WebSettings = webView?.settings!!
        webSettings.saveFormData = false
        webSettings.savePassword = false
        webSettings.javaScriptEnabled = true // enable javascript
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.saveFormData = false

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false

        webSettings.allowFileAccess = true
        webSettings.allowUniversalAccessFromFileURLs = false

        webView!!.settings.domStorageEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is turned on only for builds flagged debuggable.
            WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on the https sign-in pages.
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Removing cookies drops any earlier Auth0 session, so the user signs in again. API 22 and
        // later use CookieManager directly, and older versions go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(activity)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
        // Both clients are set before loadUrl, so the first navigation is already checked for the
        // callback.
        webView!!.webViewClient = AuthWebViewClient()
        webView!!.webChromeClient = createChromeClient()
        webView!!.loadUrl(authUrl)

        ll.addView(webView)
        return ll
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
