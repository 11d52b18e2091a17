/*
 * Shows a forum page in a WebView and answers the page's single sign-on handshake. onCreate stores
 * the page to open, taken from the "loc" query parameter of the "uri" argument, and a signing
 * secret from the "secret" argument. onViewCreated then loads that page. When the page moves to a
 * URL carrying both sso and sig parameters, the inner client checks that HMAC-SHA256 signature
 * using the stored secret. It then builds a new payload from the signed-in user's profile, signs
 * it the same way and loads the returned URL instead.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.download.DebugLog
import com.google.android.gms.common.util.Hex
import java.io.UnsupportedEncodingException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ForumFragment: Fragment() {

    lateinit var webView: WebView
    private var location: String? = null
    private var secret: String? = null

    /**
     * The inner client's signPayload reads this value as the HMAC key; it stays null until
     * onCreate finds a "secret" argument.
     */
    fun getSecret():String?{
        return secret
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(IdResources.webview)
        webView.webViewClient = SsoWebViewClient()
        webView.loadUrl(location)
        // Remote inspection of the WebView contents is turned on only on API 19 and above, and
        // only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            location = Uri.parse(it.getString("uri")).getQueryParameter("loc")
            secret = it.getString("secret")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_forum, container, false)
    }

    private inner class SsoWebViewClient : WebViewClient() {

        private fun buildSsoUrl(path: String?, sso: String?, sig: String?): String? {

            // The incoming payload is accepted only if its lowercase hex HMAC equals sig exactly;
            // on a mismatch, null is returned and nothing further is built.
            if (signPayload(sso) != sig) {
                DebugLog.getInstance().logDebug("FORUMFRAGMENT", "Hash did not match forum sig")
                return null
            }

            val decoded = String(Base64.decode(sso!!.trim { it <= ' ' }, Base64.DEFAULT))
            val parsed = Uri.parse("?$decoded")

            val nonce = parsed.getQueryParameter("nonce")
            val returnUrl = parsed.getQueryParameter("return_sso_url")

            // Profile values are URL-encoded so they cannot add parameters to the signed payload
            val payload =
                "nonce=$nonce&external_id=${Uri.encode((activity!!.application as MilerenApplication).getUserProfile()!!.ref)}&name=${Uri.encode((activity!!.application as MilerenApplication).getUserProfile()!!.username)}&userid=${Uri.encode((activity!!.application as MilerenApplication).getUserProfile()!!.username)}&email=${Uri.encode((activity!!.application as MilerenApplication).getUserProfile()!!.email)}"

            return try {
                // NO_WRAP keeps the base64 text on one line, and the later Uri.encode escapes its
                // +, / and = characters for the URL.
                val ssoPayload = Base64.encodeToString(payload.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                val signature = signPayload(ssoPayload)

                "$returnUrl?sso=${Uri.encode(ssoPayload)}&sig=$signature"
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Produces the HMAC-SHA256 of the UTF-8 payload, keyed with the UTF-8 secret, as 64
         * lowercase hex characters; if any exception is thrown, such as from a null secret or
         * payload, it returns an empty string.
         */
        private fun signPayload(payload: String?): String {
            var digest = ""

            try {
                val hmac = Mac.getInstance("HmacSHA256")
                val key = getSecret()!!.toByteArray(charset("UTF-8"))
                hmac.init(SecretKeySpec(key, "HmacSHA256"))
                val hash = hmac.doFinal(payload!!.toByteArray(charset("UTF-8")))
                digest = Hex.bytesToStringUppercase(hash)
                digest = digest.lowercase(Locale.getDefault())
                return digest
            } catch (e: Exception) {
                println("Error")
            }

            return digest
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)

            // Only URLs carrying both sso and sig are taken over; returning true stops the WebView
            // from loading the original URL, while false lets it load normally.
            if (uri != null && uri.queryParameterNames.contains("sso") && uri.queryParameterNames.contains("sig")) {
                webView.loadUrl(
                    buildSsoUrl(
                        uri.path,
                        uri.getQueryParameter("sso"),
                        uri.getQueryParameter("sig")
                    )
                )
                return true
            }
            return false
        }
    }
}
