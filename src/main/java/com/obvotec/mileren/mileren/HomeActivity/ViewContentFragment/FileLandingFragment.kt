/*
 * Shows a landing screen for one catalogue course, with its title, thumbnail, markdown
 * description, enrolment text and button, a download status icon and an attachment count.
 * onCreateView loads the course from the activity's Realm database using the id in the fragment
 * arguments, and onViewCreated then binds the views, tints them with the application theme and
 * starts the attachment request. onStart and onStop work as a pair: onStart adds an async Realm
 * query listener that refreshes the enrolment text and registers a local broadcast receiver for
 * download progress, and onStop removes both. Enrolment requests and cancellations go through
 * PapiEndpointService, and each one rewrites the button's label and click action only when the
 * response succeeds.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.DeleteFileTask
import com.obvotec.mileren.mileren.download.DownloadManager
import com.obvotec.mileren.mileren.download.DownloadState
import com.obvotec.mileren.mileren.model.AppInfo
import com.squareup.picasso.Picasso
import io.noties.markwon.Markwon
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.io.File
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FileLandingFragment : Fragment() {

    /**
     * The course being shown, loaded in onCreateView. Nearly every method dereferences it with !!,
     * so they can only run after onCreateView has set it.
     */
    private var item: Course? = null
    /**
     * Kept so that onStop can remove the listener that onStart added to these results.
     */
    private var results: RealmResults<Course>? = null

    private var descriptionView: TextView? = null
    var enrolButton: TextView? = null
    var attachmentSheet: NotificationBottomSheet? = null
    private var statusIcon: ImageView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Set to false by updateActionButton in its NotEnrolled branches, and nothing here sets it
     * back. While it is false, updateStatusIcon hides the icon whatever the download state.
     */
    private var showStatus = true

    /**
     * Assigned in onStart and unregistered in onStop, so onStop must follow an onStart.
     */
    lateinit var progressUpdateReceiver: BroadcastReceiver

    /**
     * Runs when the async query finishes and again whenever the matching course changes. Because
     * the query is limited to one row, first() is the course itself. Empty results leave the text
     * as it is.
     */
    private val resultsListener = object : RealmChangeListener<RealmResults<Course>> {
        override fun onChange(results: RealmResults<Course>) {
            if (results.size > 0) {
                val item = results.first()
                descriptionView!!.setText(item!!.getEnrolmentDisplayText())
                (activity as BaseActivity).translateView(descriptionView!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The editProfile flag is reset before acting on it, so the experienced statement is sent
        // and the item reopened only once per setting of the flag.
        val home = (activity as HomeActivity)
        if (home.editProfile) {
            home.editProfile = false
            item!!.sendExperiencedStatement((activity as BaseActivity).milerenApplication)

            (activity as HomeActivity).homeController.openItem(item!!, true)
        }
        // Reapplies and translates the enrolment text on every resume, and skips this while the
        // views or the course are unset.
        if (descriptionView != null && item != null) {
            descriptionView!!.setText(item!!.getEnrolmentDisplayText())
            translateText(descriptionView!!)
        }
    }

    /**
     * Created lazily by findCachedView. It maps view ids to the views found under the current
     * root.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        if(viewCache != null){
            viewCache?.clear()
        }
    }

    override fun onStart(){
        super.onStart()
        // This is the same argument that onCreateView reads. Here it is matched against the course
        // primary key.
        val catalogueItemId = arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY) as String
        val realm = (activity as BaseActivity).realmDB!!.realm

        val courseQuery = realm.where(Course::class.java)
        courseQuery.equalTo("primaryKey", catalogueItemId)
        courseQuery.limit(1)
        // findAllAsync returns at once with empty results, and resultsListener receives the data
        // once the query completes.
        results = courseQuery.findAllAsync()
        results!!.addChangeListener(resultsListener)

        progressUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "onReceive: Received content update notification")
                // Every item's status broadcast arrives here, and only those whose "id" extra
                // matches this course's id, ignoring case, are handled. A missing extra compares
                // as not equal.
                if (intent.getStringExtra("id").equals(item!!.id!!, true)) {
                    val progress = intent.getIntExtra("progress", 0)
                    // The progress value is passed along, but updateStatusIcon picks its icon from
                    // the course's stored download state.
                    updateStatusIcon(progress)
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_ITEM_STATUS_UPDATE)
        // LocalBroadcastManager delivers only within this process, and only to receivers
        // registered through the same instance.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(progressUpdateReceiver, intentFilter)
    }

    /**
     * Looks up a view under the fragment's root view and caches it by id.
     * Note: if at any point we replace the root view of the fragment this will need to be cleared.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null){
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache?.get(id)
        // A null entry means either not cached or found as null before, so such ids are searched
        // again on each call. Once a non-null view is found, it is returned from the map.
        if(view == null){
            // No root view means nothing is cached and the result is null.
            val root = this.view?:return null // If the root is null then return null for the view
            view = root.findViewById<View?>(id)
            viewCache?.set(id, view)
        }
        return view
    }

    override fun onStop(){
        super.onStop()
        // results is non-null here only because onStart assigned it.
        results!!.removeAllChangeListeners()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(progressUpdateReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // This relies on onCreateView having found the course. If the database returned null, the
        // first !! throws here.
        Log.i(TAG, "onViewCreated: creating view for item " + item!!.id + " of type: " + item!!.type)
        (activity as HomeActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        enrolButton = view.findViewById(IdResources.ENROL_BUTTON)
        val attachmentButton = view.findViewById<TextView>(IdResources.ATTACHMENT_BUTTON)
        val statusText = view.findViewById<TextView>(IdResources.STATUS_TEXT)
        statusIcon = view.findViewById(IdResources.STATUS_ICON)
        progressBar = view.findViewById(IdResources.PROGRESS_BAR)
        descriptionView = view.findViewById<TextView>(IdResources.DESCRIPTION)

        // The launch path is resolved under the app's private files directory. If the content
        // exists, the downloaded icon is set, though updateStatusIcon below may replace it.
        val contentLocationString = activity!!.filesDir.absolutePath + "/" + item!!.getResolvedLaunchPath()
        val contentPath = File(contentLocationString)
        if(contentPath.exists())
        {
            statusIcon!!.background = resources.getDrawable(DrawableResources.ICON_DOWNLOADED)
        }

        // Add course attributes
        val name = view.findViewById<TextView>(IdResources.TITLE)
        name.text = item!!.name

        // Colour the status text
        val themePrimary = (activity as HomeActivity).milerenApplication.applicationTheme?.primaryColorInt!!
        statusText.setTextColor(themePrimary)
        val drawableId = DrawableResources.ROUNDED_BUTTON
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource.
        val buttonDrawable = resources.getDrawable(drawableId).mutate()
        val buttonDrawableB = resources.getDrawable(drawableId).mutate()
        buttonDrawable.setColorFilter(PorterDuffColorFilter(themePrimary, PorterDuff.Mode.SRC_IN))
        buttonDrawableB.setColorFilter(PorterDuffColorFilter(themePrimary, PorterDuff.Mode.SRC_IN))
        enrolButton!!.background = buttonDrawable
        // Sets the button's click action and the status visibility, and returns the label to show.
        // The current text is kept for self-enrolment modes and for Enrolled.
        enrolButton!!.text = updateActionButton(enrolButton!!.text.toString())
        val thumbnail = view.findViewById<ImageView>(IdResources.THUMBNAIL)

        val requestCreator = Picasso.get().load(item!!.thumbnailUrl)
        requestCreator.noFade()
        // The tag lets onDestroy cancel this load if it is still pending.
        requestCreator.tag("LANDING_IMAGE")
        requestCreator.fit()
        requestCreator.centerCrop()
        requestCreator.into(thumbnail)

        val content = view.findViewById<TextView>(IdResources.CONTENT_TEXT)
        val markWon = Markwon.create(context!!)
        if(item?.getDescription() != null){
            // splitText returns its input unchanged, because its 60-character pieces are joined
            // back without separators.
            markWon.setMarkdown(content, splitText(item!!.getDescription()!!))
        }

        // This runs after updateActionButton, so it replaces the "Pending approval" text that the
        // NotEnrolled branch may have set.
        descriptionView!!.text = item!!.getEnrolmentDisplayText()

        // Runs after updateActionButton so that a cleared showStatus hides the icon.
        updateStatusIcon(0)

        view.findViewById<Toolbar>(IdResources.TOOLBAR).setNavigationOnClickListener { activity!!.onBackPressed() }

        val filePath = item!!.getContentDirectory(activity!!)

        //Hide download icon for videos
        if (item!!.friendlyType == "Video") {
            statusIcon!!.visibility = View.INVISIBLE
        }

        statusIcon!!.setOnClickListener {
            // Clicks do something only when the user is enrolled or enrolment is optional. DEFAULT
            // queues a download, DOWNLOADED deletes the content directory, and all other states
            // ignore the click.
            if (item!!.enrolmentStatus == "Enrolled" || isEnrolmentOptional) {
                var state = item!!.getDownloadStateEnum()!!
                if (state == DownloadState.DEFAULT) {
                    val downloadManager = (activity as BaseActivity).milerenApplication.downloadManager
                    downloadManager.addDownloadTask(item!!,false)
                    updateStatusIcon(0)
                } else if (item!!.getDownloadState()!!.equals(DownloadState.DOWNLOADED.toString())) {
                    DeleteFileTask(context!!).execute(filePath, item)
                }

            }
        }
        // The response comes back asynchronously, so its callbacks check that the view still
        // exists.
        loadAttachments()
    }

    /**
     * True when the item can be used without enrolling first.
     */
    val isEnrolmentOptional: Boolean
        get() {
            var result = false
            // For example, "NotRequired" gives true and "RequiredWithAdminApprover" gives false,
            // as does any unlisted mode.
            when (item!!.getEnrolmentMode()) {
                "NotRequired", "RequiredWithoutSelfEnrolment", "RequiredWithNoApproval" -> result = true
            }
            return result
        }

    fun requestEnrolment() {
        //Are you logged in?
        if ((activity as HomeActivity).milerenApplication.userProfileService.isSignedIn) {
            //Then request the task be created
            val endpoint = PapiEndpointService((activity as HomeActivity).milerenApplication)
            // The task id is built as host:itemId:userRef, for example host H, item 42 and ref R
            // give "H:42:R". cancelEnrolment builds the same string, so stopTask targets the task
            // that startTask created.
            var id = (activity as HomeActivity).milerenApplication.applicationScope!!.host
            id += ":" + item!!.id + ":" + (activity as HomeActivity).milerenApplication.userProfile!!.ref

            endpoint.startTask((activity as HomeActivity).milerenApplication.userProfile!!.username,
                    id, object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // On success the button switches to cancelling. The safe cast skips the
                    // refresh if the fragment has been detached by the time the callback runs.
                    if (response.isSuccessful) {
                        //Update ui
                        enrolButton!!.text = "Cancel"
                        enrolButton!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                cancelEnrolment()
                            }
                        })
                        (activity as? HomeActivity)?.refreshIfSignedOut(false)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // A failed request, like a non-successful response, leaves the button unchanged.
                }
            })
        }
    }

    fun updateActionButton(current: String): String {
        var text = current
        val enrolmentMode = item!!.getEnrolmentMode()
        val enrolmentStatus = item!!.enrolmentStatus
        // This is the default action. It fires the enrolment request and then reopens the item and
        // refreshes straight away, without waiting for the response. The branches below may
        // replace it.
        enrolButton!!.setOnClickListener{ requestEnrolment()
                            val homeController = (activity as HomeActivity).homeController
                            homeController.openItem(item!!, true)
                            (activity as HomeActivity).refreshIfSignedOut(false)}
        //Because this is not the default state always set then re-enable as needed
        statusIcon!!.visibility = View.INVISIBLE
        when (enrolmentMode) {
            "NotRequired", "RequiredWithoutSelfEnrolment", "RequiredWithNoApproval" -> {
                // Self-enrolment modes keep the default listener and the current label.
                statusIcon!!.visibility = View.VISIBLE
                return text
            }
            else -> when(enrolmentStatus) {

                "NotEnrolled" -> {
                    // With an admin approver, both the icon and the button are hidden and status
                    // display is switched off.
                    if (enrolmentMode == "RequiredWithAdminApprover"){
                        statusIcon!!.visibility = View.INVISIBLE
                        enrolButton!!.visibility = View.INVISIBLE
                        showStatus = false
                        return text
                    }
                    // For other modes the button only requests enrolment, without the reopen and
                    // refresh that the default action adds.
                    statusIcon!!.visibility = View.INVISIBLE
                    showStatus = false
                    descriptionView!!.text = "Pending approval"
                    enrolButton!!.setOnClickListener{
                        requestEnrolment()
                    }


                    text = "Enrol"
                    return text
                }
                "Enrolled" -> {
                    // Enrolled keeps the default listener and the current label.
                    statusIcon!!.visibility = View.VISIBLE

                    return text
                }
                else -> {
                    // Any other status, such as a pending request, turns the button into a cancel
                    // action.
                    statusIcon!!.visibility = View.INVISIBLE
                    enrolButton!!.setOnClickListener{ cancelEnrolment() }
                    text = " Cancel enrolment"

                    return text
                }
            }
        }
    }

    /**
     * Copies the text across in blocks of 60 characters
     */
    fun splitText(text: String): String {
        var workingText = text
        var newText = ""
        // For a 130-character input, the loop copies 60, then 60, and the remaining 10 are
        // appended after it. An empty input returns an empty string.
        while (workingText.length > 60) {
            val fragment = workingText.substring(0, 60)
            newText += fragment
            workingText = workingText.substring(60)
        }
        newText += workingText.substring(0)
        return newText
    }

    /**
     * Forces the course into a default download state.
     */
    fun resetDownloadState() {
        // Only the stored state changes here. The icon then redraws from it, which for DEFAULT is
        // the download icon.
        item!!.setDownloadState(DownloadState.DEFAULT.toString())
        updateStatusIcon(0)
    }



    /**
     * Loads the item's attachments and shows the attachment button when there are any
     */
    fun loadAttachments() {

        val endpoint = PapiEndpointService((activity as HomeActivity).milerenApplication)
        endpoint.getAttachments(item!!.id, object : Callback<List<AppInfo>> {
            override fun onResponse(call: Call<List<AppInfo>>, response: Response<List<AppInfo>>) {
                // The response can arrive after the view is destroyed. Without this check,
                // findCachedView would return null and the casts below would throw.
                view ?: return
                if (response.isSuccessful) {
                    // This assumes a successful response always carries a body.
                    val attachments = response.body()!!
                    if (attachments.isNotEmpty()) {
                        //We have some attachments! Set the UI.
                        (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).visibility = View.VISIBLE
                        // The label is singular only for one attachment, so 1 gives "1 attachment"
                        // and 3 gives "3 attachments".
                        if (attachments.size > 1)
                            (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).text = attachments.size.toString() + " attachments"
                        else
                            (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).text = attachments.size.toString() + " attachment"

                        //Pass the attachments to the bottom sheet
                        attachmentSheet!!.setNotifications(attachments, item!!.id)

                        //Show the bottom sheet on click
                        (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // attachmentSheet is created in onCreateView and filled by
                                // setNotifications before this listener can run.
                                attachmentSheet!!.show((activity as BaseActivity).supportFragmentManager, "ModalBottomSheet")
                            }
                        })
                    }
                } else {
                    //Hide the attachment button when the request fails
                    (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).visibility = View.INVISIBLE
                }
            }

            // A transport failure hides the button, the same as a non-successful response.
            override fun onFailure(call: Call<List<AppInfo>>, t: Throwable) {
                view ?: return
                //Hide the attachment button when the request fails
                (findCachedView(IdResources.ATTACHMENT_BUTTON) as TextView).visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Cancels the enrolment request for this item
     */
    fun cancelEnrolment() {
        // Builds the same host:itemId:userRef id that requestEnrolment uses.
        val endpoint = PapiEndpointService((activity as HomeActivity).milerenApplication)
        var id = (activity as HomeActivity).milerenApplication.applicationScope!!.host
        id += ":" + item!!.id + ":" + (activity as HomeActivity).milerenApplication.userProfile!!.ref

        //Send the enrolment call
        endpoint.stopTask((activity as HomeActivity).milerenApplication.userProfile!!.username, id, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // On success the button goes back to requesting enrolment.
                    enrolButton!!.setText("Enrol")
                    enrolButton!!.setOnClickListener{ requestEnrolment() }
                    (activity as? HomeActivity)?.refreshIfSignedOut(false)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // A failed request, like a non-successful response, leaves the button unchanged.
            }
        })
    }

    fun translateText(view: TextView) {
        val app = context!!.applicationContext as MilerenApplication
        val translation = app.translations
        // Lookup uses the lowercased text, so "Enrolled" is looked up as "enrolled". A missing key
        // leaves the text unchanged and logs the original text.
        val transKey = view.text.toString().toLowerCase()
        if (translation.containsKey(transKey)) view.text = translation.getValue(view.text.toString().toLowerCase()) else Log.v("TRANSLATION_MISSING", view.text.toString())
    }

    fun updateStatusIcon(progress: Int) {
        // Link-type courses, and any course whose status display is off, always have the icon
        // hidden.
        if (showStatus && !(item!!.type!!.equals(Course.LINK_TYPE, ignoreCase = true))) {
            // DOWNLOADING and PROCESSING swap the icon for the progress bar, while DOWNLOADED,
            // QUEUED and any other state show an icon and hide the bar.
            when (item!!.getDownloadStateEnum()!!) {
                DownloadState.DOWNLOADED -> {
                    progressBar!!.visibility = View.INVISIBLE
                    val icon = context!!.resources.getDrawable(DrawableResources.ICON_DOWNLOADED)
                    statusIcon!!.background = icon
                    statusIcon!!.visibility = View.VISIBLE
                }
                DownloadState.QUEUED -> {
                    val queued_icon = context!!.resources.getDrawable(DrawableResources.ICON_QUEUED)
                    statusIcon!!.background = queued_icon
                    progressBar!!.visibility = View.INVISIBLE
                    statusIcon!!.visibility = View.VISIBLE
                }
                DownloadState.DOWNLOADING -> {
                    val downloading_icon = context!!.resources.getDrawable(DrawableResources.ICON_DOWNLOADING)
                    statusIcon!!.background = downloading_icon
                    statusIcon!!.visibility = View.INVISIBLE
                    progressBar!!.visibility = View.VISIBLE
                }
                DownloadState.PROCESSING -> {
                    val processing_icon = context!!.resources.getDrawable(DrawableResources.ICON_DOWNLOADING)
                    statusIcon!!.background = processing_icon
                    statusIcon!!.visibility = View.INVISIBLE
                    progressBar!!.visibility = View.VISIBLE
                }
                else -> {
                    val download_icon = context!!.resources.getDrawable(DrawableResources.ICON_DOWNLOAD)
                    statusIcon!!.background = download_icon
                    progressBar!!.visibility = View.INVISIBLE
                    statusIcon!!.visibility = View.VISIBLE
                }
            }
        } else {
            statusIcon!!.visibility = View.INVISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.FILE_LANDING, container, false)
        val catalogueItemId = arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY) as String
        // The course has to be loaded here because onViewCreated, which runs next, dereferences it
        // immediately.
        item = (activity as BaseActivity).realmDB!!.getCatalogueItem(catalogueItemId)

        // A new sheet is created each time the view is created. loadAttachments fills it once
        // attachments arrive.
        attachmentSheet = NotificationBottomSheet()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any thumbnail load still pending under the tag set in onViewCreated.
        Picasso.get().cancelTag("LANDING_IMAGE")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old root, so they are dropped before a new view could be
        // created.
        clearViewCache()
    }

    companion object {
        /**
         * This is the argument key that both onCreateView and onStart read the course id from.
         */
        private val CATALOGUE_ITEM_ID_KEY = "catalogueItemId"
        private val TAG = "FileLandingFragment"
    }
}
