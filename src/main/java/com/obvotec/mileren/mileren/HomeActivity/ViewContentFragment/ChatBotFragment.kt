/*
 * Shows a chatbot web page in a WebView. onCreate reads the content uri, name and user id from the
 * arguments and takes the signing key and base address from the uri's "key" and "loc" query
 * parameters. onViewCreated, which runs after onCreate, builds the page address from those values,
 * appends an HMAC signature of that address, and loads it.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.google.android.gms.common.util.Hex
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ChatBotFragment : Fragment() {
    companion object {
        private const val URI_KEY = "uri"
        private const val NAME_KEY = "name"
        private const val USER_ID_KEY = "userid"
    }

    lateinit var webView: WebView
    private var uri: String? = null
    private var secretKey: String? = null
    private var baseUrl: String? = null
    /**
     * These defaults and userId below apply only when no arguments are given; when arguments
     * exist, getString replaces them, possibly with null.
     */
    private var firstName: String? = "jamie"
    private var userId: String? = "jamiedoe"

    // Signs the given text with HMAC-SHA256 using the key from the content URI, as lowercase hex.
    private fun computeSignature (text: String) : String {
        try
        {
            // Any exception here, including a null secretKey at the !!, is caught, and the method
            // returns an empty string, leaving the signature parameter empty.
            val hmac = Mac.getInstance("HmacSHA256")
            hmac.init(SecretKeySpec(secretKey!!.toByteArray(Charset.forName("UTF-8")), "HmacSHA256"))

            // SHA-256 gives 32 bytes, so the result is 64 hex characters.
            return Hex.bytesToStringUppercase(hmac.doFinal(text.toByteArray(Charset.forName("UTF-8")))).toLowerCase()
        }
        catch (e: Exception) {
            println("Error")
        }
        return ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(IdResources.webview)
        val webSettings = webView.getSettings()
            webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
            // An https page loaded here cannot pull http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)

            try {
                val encodedName = URLEncoder.encode(firstName, "utf-8")
                // The signature covers this whole string, base address included, so the server
                // must recompute it over the same text. Example: base B and name "Ann Lee" give
                // B?first_name=Ann+Lee&userid=u1, because URLEncoder turns spaces into +.
                var url = baseUrl +
                        "?first_name=" + encodedName +
                        "&userid=" + userId
               url += "&signature=" + computeSignature(url)
                webView.loadUrl(url)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This static setting applies to every WebView in the process, not just this
                    // one.
                    WebView.setWebContentsDebuggingEnabled(false)
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, secretKey and baseUrl stay null.
        if (arguments != null) {
            uri = arguments!!.getString(URI_KEY)
            firstName = arguments!!.getString(NAME_KEY)
            userId = arguments!!.getString(USER_ID_KEY)
            val parsedUri = Uri.parse(uri)
            secretKey = parsedUri.getQueryParameter("key")
            baseUrl = parsedUri.getQueryParameter("loc")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragmentChatBot, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
