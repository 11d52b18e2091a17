/*
 * Shows one announced course inside an embedded WebView. When the view is created, the fragment
 * reads the home activity's focus announcement and takes the "aid" query parameter from its action
 * URL. It looks up the matching catalogue course and asks the content URL service for a download
 * URL. The onItemReady callback then records an experienced statement and passes the start URL to
 * loadCourse. loadCourse configures the WebView, installs a client that routes mail, phone, close
 * and off-host links, and adds the learning record store parameters before loading. The webView
 * field is shared by these steps and by the save and destroy hooks, which check that it is
 * initialized first.
 */
package com.obvotec.mileren.mileren.Tincan

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.RealmStore
import com.obvotec.mileren.mileren.Service.CloudContent.ContentUrlService
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback
import com.obvotec.mileren.mileren.course.Announcement
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.squareup.picasso.Picasso
import java.util.HashMap

class FocusedTinCanFragment : Fragment() {

    /**
     * Course resolved from the focus announcement. It is set in onViewCreated before launchCourse,
     * which unwraps it with !!, and loadCourse reads it again for the activity id.
     */
    private var contentItem: Course? = null;
    /**
     * Announcement whose action URL names the course to open.
     */
    private var focusItem: Announcement? = null;
    private var avatarView: ImageView? = null;
    /**
     * Replaced by the STARTURL entry whenever loadCourse runs, so the initial value only lasts
     * until then.
     */
    private var startUrl: String = "https://www.google.co.uk"

    /**
     * Assigned in onViewCreated; lifecycle hooks that can run before that check isInitialized
     * instead of touching it directly.
     */
    lateinit var webView: WebView

    override fun onSaveInstanceState(outState: Bundle) {
        //Save the fragment's state here
        super.onSaveInstanceState(outState)
        // Guards against a save that happens before onViewCreated has assigned the WebView, where
        // a lateinit access would throw.
        if (this::webView.isInitialized) {
            webView.saveState(outState)
        }
    }

    /**
     * Requires contentItem to be set and the host activity to be a HomeActivity, since both the
     * cast and the !! throw otherwise.
     */
    fun launchCourse() {
        val homeActivity = this.getActivity() as (HomeActivity)
        val cloudContentService = ContentUrlService(homeActivity.milerenApplication)
        cloudContentService.requestDownloadUrl(
                this.contentItem!!, object : DownloadCallback {
            override fun onItemReady(item: Course, requestResponse: ContentRequestResponse) {
                // Builds the launch map that loadCourse takes; of its three entries, loadCourse
                // reads only STARTURL.
                val url = requestResponse.getCourseUrl(item)
                // The experienced statement is issued before loadCourse is called for this item.
                item.sendExperiencedStatement(homeActivity.milerenApplication)
                val launchInfo = HashMap<String, String>()
                launchInfo.put("ITEMID", item.id)
                launchInfo.put("STARTURL", url)
                launchInfo.put("LAUNCH_MODE", "online")
                loadCourse(launchInfo)
            }

            override fun onLaunchUrlReady(name: String, url: String, requestResponse: ContentRequestResponse) {
                TODO("Not yet implemented")
            }
        }
                , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The WebView is bound first so that the course launch further down can use it.
        this.webView = view.findViewById(R.id.browser_webview)
        this.avatarView = view.findViewById(R.id.profile_image)
        // The avatar view is optional here; when it is absent the avatar steps are skipped but the
        // course still loads.
        if (this.avatarView != null) {
            val loggedIn = (this.getActivity()!!.getApplication() as (MilerenApplication)).getUserProfileService().isSignedIn()
            if (loggedIn) {
                val avatarLoader = AvatarLoader()
                val email = (this.getActivity()!!.getApplication() as (MilerenApplication)).getUserProfileService().getUserProfileFromRealm()!!.getEmail()
                // The requested avatar size follows the image view's current height in pixels.
                val size = this.avatarView!!.getHeight()
                val avatarUrl = avatarLoader.getAvatarUrl(email, size)
                Picasso.get().load(avatarUrl).fit().centerCrop().into(this.avatarView)
            }

            // loggedIn is captured once at view creation, so each click picks between showing
            // navigation and going to landing based on that earlier state.
            this.avatarView!!.setOnClickListener(View.OnClickListener {
                if (!loggedIn) {
                    (getActivity() as (HomeActivity)).loginController.setNavigationHidden(false)
                } else {
                    (getActivity() as (HomeActivity)).loginController.navigateToLanding()
                }
            })
        }

        var homeActivity = this.getActivity() as HomeActivity
        val announcement = homeActivity.homeController.getFocusItem()
        if (announcement != null) {
            this.focusItem = announcement
            val activity = getActivity() as BaseActivity
            val applicationContext = activity.getApplicationContext()
            val realmStore = RealmStore(applicationContext)
            val url = Uri.parse(focusItem!!.getAction())
            // The action string must parse as a URI carrying an aid query parameter; if aid is
            // missing, the !! on actId throws.
            val actId = url.getQueryParameter("aid")
            val course = realmStore.getCatalogueItemByActivityId(actId!!)
            // If no catalogue item matches the activity id, nothing is launched and the WebView
            // stays empty.
            if (course != null) {
                this.contentItem = course
                this.launchCourse()
            }
        }
    }

    /**
     * Reads only the STARTURL entry and must run after onViewCreated has assigned webView and
     * contentItem has been set.
     */
    fun loadCourse(urlMap: HashMap<String, String>) {
        val webViewSettings = this.webView?.getSettings()
        // JavaScript, DOM storage and database storage are enabled for the course content, while
        // form-data saving and file access are turned off below.
        webViewSettings?.setJavaScriptEnabled(true)
        webViewSettings?.setDomStorageEnabled(true)
        webViewSettings?.setDatabaseEnabled(true)
        webViewSettings?.setSaveFormData(false)
        webViewSettings?.setUseWideViewPort(true)
        webViewSettings?.setLoadWithOverviewMode(true)
        webViewSettings?.setBuiltInZoomControls(true)
        webViewSettings?.setDisplayZoomControls(false)
        webViewSettings?.setAllowFileAccess(false)
        val context = this.getActivity()!!.getApplicationContext()
        val dir = context.getCacheDir()
        val absPath = dir.getAbsolutePath()
        // The application's cache directory is given as the app cache path.
        webViewSettings?.setAppCachePath(absPath)
        // Pages loaded from file URLs may not reach other origins or other files.
        webViewSettings?.setAllowUniversalAccessFromFileURLs(false)
        webViewSettings?.setAllowFileAccessFromFileURLs(false)
        this.webView?.getSettings()!!.setDomStorageEnabled(true)
        // Compatibility mode lets a secure page load some insecure subresources, as the WebView
        // decides.
        this.webView?.getSettings()!!.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        // Remote debugging of WebView content is turned on only for debuggable builds; the SDK
        // check matches the API level where the call exists.
        if (Build.VERSION.SDK_INT >= 19 && (context.getApplicationInfo().flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        this.webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@FocusedTinCanFragment.webView.evaluateJavascript("window.close = () => { window.location = 'app://close'; }", null)
            }

            // Request-based overload: it handles only mailto and tel, handing them to a send-to or
            // dial intent, and leaves everything else to the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request?.getUrl().toString().startsWith("mailto:")) {
                    val mailLink = request?.getUrl()
                    val intent = Intent("android.intent.action.SENDTO", mailLink)
                    this@FocusedTinCanFragment.startActivity(intent)
                    return true
                } else if (request?.getUrl().toString().startsWith("tel:")) {
                    val phoneLink = request?.getUrl()
                    val intent = Intent("android.intent.action.DIAL", phoneLink)
                    this@FocusedTinCanFragment.startActivity(intent)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:")) {
                    val mailLink = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_SENDTO, mailLink)
                    this@FocusedTinCanFragment.startActivity(intent)
                    return true
                } else if (url.startsWith("tel:")) {
                    val phoneLink = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_DIAL, phoneLink)
                    this@FocusedTinCanFragment.startActivity(intent)
                    return true
                } else if (url.startsWith("app://close")) {
                    this@FocusedTinCanFragment.findNavController().popBackStack()
                    return true
                } else if (!url.contains(".coursehost.example")) {
                    // Links outside the content host open in an external browser
                    val uri = Uri.parse(url)
                    val intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "Choose browser")
                    startActivity(intent)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }


        })
        // The chrome client only defers to the default title handling.
        this.webView?.setWebChromeClient(TitleChromeClient())
        val homeActivity = this.getActivity() as (HomeActivity)
        val lrsConfig = homeActivity.milerenApplication.getLrsConfig()
        this.startUrl = ((urlMap.get("STARTURL")).toString())
        // Launch parameters are appended as query parameters in the order endpoint, activity_id,
        // actor, grouping, auth, and the builder percent-encodes each value. The course activity
        // id fills both activity_id and grouping.
        val launchBuilder = Uri.parse(this.startUrl).buildUpon()
        launchBuilder.appendQueryParameter("endpoint", lrsConfig.getEndpoint())
        launchBuilder.appendQueryParameter("activity_id", this.contentItem!!.activityId)
        launchBuilder.appendQueryParameter("actor", lrsConfig.getAgent())
        launchBuilder.appendQueryParameter("grouping", this.contentItem!!.activityId)
        launchBuilder.appendQueryParameter("auth", lrsConfig.getAuthToken())
        val finalUrl = launchBuilder.toString()
        this.webView.loadUrl(finalUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_focused_tin_can, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::webView.isInitialized) {
            // Loading about:blank replaces the course page with an empty one; the check covers a
            // fragment destroyed before its view was created.
            this.webView.loadUrl("about:blank")
        }
    }

    class TitleChromeClient : WebChromeClient() {
        /**
         * Passes each title straight to the default WebChromeClient handling.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

}
