package com.obvotec.mileren.mileren.Tincan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.RealmStore
import com.obvotec.mileren.mileren.Tincan.manifest.ImsManifestLocator
import com.obvotec.mileren.mileren.Tincan.manifest.TinCanXmlLocator
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.ZipUtils
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Timer

/**
 * JavaScript is switched on in onCreate, so the lint warning for that setting is suppressed for
 * the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
class TincanContentActivity : BaseActivity() {

    lateinit var webView: WebView
    var item: Course? = null
    /**
     * Set only when LAUNCH_MODE is "online"; launchContent uses it as the base URL in its
     * non-local branch.
     */
    private var startUrl = ""
    /**
     * Assigned in both branches of launchContent, which onCreate always calls, so onDestroy can
     * hand it to ClearDownTask.
     */
    lateinit var server: LocalServer
    private var selfActivity: TincanContentActivity? = null

    // Routes the content's window.opener.postMessage call to the "Android" bridge
    val closeScript: String
        get() {

            // Evaluated again after every page load, so each new page gets the stub opener, and
            // endContent is always called with an empty argument.
            return "\n" +
                    "\n" +
                    "window.opener = { parent: {} };\n" +
                    "window.opener.parent.postMessage = function() { Android.endContent(''); }\n"


        }

    /**
     * Registered under the name "Android", so page script calling Android.endContent lands here.
     */
    class ContentBridge(
        private val application: MilerenApplication, mContext: Context, private var item: Course) {

        /**
         * Only methods with this annotation can be called from page JavaScript; the call arrives
         * on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        fun endContent(toast: String) {
            Log.d("WebAppInterface", "Vimeo finished")
            // The completion statement is sent from the main looper, not from the JavaScript
            // bridge thread.
            Handler(Looper.getMainLooper()).post {
                Log.d("UI thread", "I am the UI thread")
                item.sendCompletedStatement(application)
            }
        }

    }

    /**
     * Content is served locally only when it is downloaded and its friendlyType is not "Video";
     * otherwise the server still runs, but the page comes from startUrl.
     */
    private fun launchContent(){
        val bridgePath = this.filesDir.absolutePath + "/bridge/"
        val bridgeDir = File(bridgePath)
        var url = ""
        // Its agent becomes the actor parameter in both branches.
        val lrsConfig = this.milerenApplication.currentUser().lrsConfig
        if (this.item!!.isDownloaded(this.baseContext) && this.item!!.friendlyType != "Video") {
            var contentUri: String? = null
            val rootDirectory = File(this.item!!.getContentDirectory(this))
            // The server is given the unpacked course directory and the bridge directory to serve.
            this.server = LocalServer(this, HOST, PORT, rootDirectory, bridgeDir)
            try {
                Log.d("SERVER", this.server.listeningPort.toString())
                // start is called only when the server is not already alive; an IOException is
                // printed and the launch continues anyway.
                if (!this.server.isAlive) {
                    this.server.start()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            when {
                this.item!!.type == Course.TINCAN_TYPE -> {
                    val launcher = TinCanXmlLocator(this.item!!.getContentDirectory(this))
                    if (this.item!!.isDownloaded(this.baseContext)) {
                        // The launch path is resolved under "content/" on the local server.
                        contentUri = "content/" + this.item!!.getLaunchPath()

                    }
                }

                this.item!!.type == Course.SCORM_TYPE -> { // extract the bridge if it is missing or older than bridge.zip
                    var packageDir =
                        this.item!!.getContentDirectory(this)
                    val manifestLocator = ImsManifestLocator(packageDir)
                    val bridgeZip = File(this.filesDir.absolutePath + "/bridge.zip")
                    // For example, if bridge.zip is replaced after the last extraction, its
                    // lastModified exceeds the directory's, so the bridge is extracted again.
                    if (!bridgeDir.exists() || !bridgeDir.isDirectory || bridgeDir.lastModified() < bridgeZip.lastModified()) {
                        if (bridgeDir.exists()) {
                            bridgeDir.delete()
                        }
                        try {
                            ZipUtils.unzip(bridgeZip.absolutePath, bridgeDir.absolutePath)
                            // Stamping the directory with the current time makes later launches
                            // skip extraction until bridge.zip becomes newer.
                            bridgeDir.setLastModified(Date().time)
                        } catch (e: IOException) {
                            Log.e(TAG, "onStart: Unable to extract bridge", e)
                        }
                    }
                    // With relativeBasePath "pkg/" and launchPath "index.html", this gives
                    // "bridge/.orbit/bridge/index.html?launch_path=../content/pkg/index.html".
                    contentUri =
                            "bridge/.orbit/bridge/index.html?launch_path=../content/" + manifestLocator.relativeBasePath + manifestLocator.launchPath
                }

            }






            val uri = Uri.parse("http://" + HOST + ":" + PORT + "/" + contentUri)
            val builder = uri.buildUpon()
            // The statement endpoint is the local server's /tincan/ path. activity_id and grouping
            // both carry activityId, and auth is a fixed string.
            builder.appendQueryParameter("endpoint", "http://" + HOST + ":" + PORT + "/tincan/")
            builder.appendQueryParameter("actor", lrsConfig.agent)
            builder.appendQueryParameter("activity_id", this.item!!.activityId)
            builder.appendQueryParameter("grouping", this.item!!.activityId)
            builder.appendQueryParameter("auth", "IGNORED")

            url = builder.toString()


        } else {

            // With no content or bridge directory, the server is started so the /tincan/ endpoint
            // still exists for online content.
            this.server = LocalServer(this, HOST, PORT,null,null)
            try {
                Log.d("SERVER", this.server.listeningPort.toString())
                if (!this.server.isAlive) {
                    this.server.start()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Any query already in startUrl is kept, and the same five parameters are appended
            // after it.
            val uri = Uri.parse(this.startUrl)

            val builder = uri.buildUpon()
            builder.appendQueryParameter("endpoint", "http://" + HOST + ":" + PORT + "/tincan/")
            builder.appendQueryParameter("actor", lrsConfig.agent)
            builder.appendQueryParameter("activity_id", this.item!!.activityId)
            builder.appendQueryParameter("grouping", this.item!!.activityId)
            builder.appendQueryParameter("auth", "IGNORED")

            url = builder.toString()


        }

        Log.i(TAG, "onStart: Launching: $url")
        this.webView.loadUrl(url)

    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tincan_content)
        this.webView = findViewById(R.id.browser_webview)

        // The non-null assertion throws if the activity's theme provides no action bar.
        val actionBar = supportActionBar!!
        actionBar.setTitle(R.string.content_title)
        selfActivity = this

        val intent = intent

        // ITEMID must be present because of the assertion below, and STARTURL must be present in
        // online mode.
        val itemId = intent.getStringExtra("ITEMID")
        val launchMode = intent.getStringExtra("LAUNCH_MODE")

        this.item = RealmStore(this).getCatalogueItem(itemId!!)


        if(launchMode=="online") {

            this.startUrl = intent.getStringExtra("STARTURL")!!

        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.saveFormData = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.allowFileAccess = true

        webView.settings.setAppCachePath(applicationContext.cacheDir.absolutePath)

        // Page scripts on file URLs cannot read arbitrary origins, even though file access itself
        // is allowed.
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.domStorageEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // The bridge is added before any URL is loaded, so the first page can already see the
        // Android object.
        webView.addJavascriptInterface(ContentBridge(selfActivity!!.milerenApplication, selfActivity!!, item!!), "Android")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

       webView.webViewClient = object : WebViewClient() {
           override fun onPageFinished(view: WebView?, url: String?) {
               super.onPageFinished(view, url)
               // onDestroy loads about:blank, which can still fire this callback, so no script is
               // injected once the activity is destroyed.
               if (!isDestroyed) {
                   webView.evaluateJavascript("window.close = () => { window.location = 'app://close'; }", null)
                   webView.evaluateJavascript(closeScript, null)
               }

           }

           override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
               super.onPageStarted(view, url, favicon)

           }

           // This request-based overload is used on newer API levels; unlike the string overload
           // below, it has no branch for outside links, so those load inside the WebView.
           override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
               return if (request?.url.toString().startsWith("mailto:")){
                   startActivity(Intent(
                       Intent.ACTION_SENDTO,request?.url
                   ))
                   true}
               else if(request?.url.toString().startsWith("tel:")){
                   startActivity(Intent(
                       Intent.ACTION_DIAL,request?.url
                   ))
                   true}
               else if (request?.url.toString().startsWith("app://close")){
                   // Closing maps to the back action, then the default result is returned.
                   onBackPressed()
                   super.shouldOverrideUrlLoading(view, request)

               }
               else {
                   super.shouldOverrideUrlLoading(view, request)
               }

           }

           override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
               // mailto: and tel: links are handed to the system mail and dialer apps, and true
               // keeps them out of the WebView.
               return if (url.startsWith("mailto:")){
                   startActivity(Intent(
                          Intent.ACTION_SENDTO, Uri.parse(url)
                   ))
                   true}
               else if(url.startsWith("tel:")){
                   startActivity(Intent(
                       Intent.ACTION_DIAL, Uri.parse(url)
                   ))
                   true}
               else if (url.startsWith("app://close")){
                   onBackPressed()
                   super.shouldOverrideUrlLoading(view, url)

               }

               // links outside the content host and the local server open in an external app
               else if(!url.contains(".content-host.example") && !url.startsWith("http://$HOST:$PORT/")){
                   val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                   view.context.startActivity(intent)
                   true
               }
               else {
                   super.shouldOverrideUrlLoading(view, url)
               }

           }
       }
        // The action bar shows the course name rather than the generic content title set earlier.
        actionBar.title = item!!.name

        this.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)

                if (!isDestroyed) {

                    // Each page title the WebView reports is replaced by the course name, so
                    // content pages never change the heading.
                    actionBar.title = item!!.name
                }
            }

        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // launchContent runs last, after the settings, bridge and clients are in place.
        launchContent()


    }

    override fun onDestroy() {

        super.onDestroy()


        // Blanking the page stops the content's scripts before the server goes away.
        webView.loadUrl("about:blank")
        // The server stops 500 ms later on the Timer's own thread rather than inside onDestroy.
        Timer("ClearDown", false).schedule(ClearDownTask(this.server), 500)

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // WebView history and state are restored from the bundle written in onSaveInstanceState.
        webView.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onSupportNavigateUp(): Boolean {

        onBackPressed()
        return true
    }

    companion object {

        private val TAG = "TincanContentActivity"


        /**
         * HOST and PORT are used for the server binding, for the launch and endpoint URLs, and for
         * the external-link test, so these all stay consistent.
         */
        private val HOST = "127.0.0.1"
        private val PORT = 4444
    }
}
