/*
 * Shows the landing screen for one catalogue course: its title, enrolment status, markdown
 * description, attachments, and a video player that plays either a streamed URL or a downloaded
 * file. onCreateView loads the Course from the Realm store along with its saved start time.
 * onViewCreated wires the views, then sets up the action button through updateEnrolmentButton and
 * updateActionButton. onStart attaches a Realm change listener and a local broadcast receiver for
 * download-status updates; onStop removes both after saving the playback position and releasing
 * the player. Playback begins when ContentUrlService reports back through the DownloadCallback
 * methods, which call initializePlayer.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.Service.CloudContent.ContentUrlService
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.DeleteFileTask
import com.obvotec.mileren.mileren.download.DownloadManager
import com.obvotec.mileren.mileren.download.DownloadState
import com.obvotec.mileren.mileren.model.AppInfo
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.noties.markwon.Markwon

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.realm.RealmResults
import io.realm.RealmChangeListener

/**
 * Subclasses can reach content, player and actionButton because they are protected. As a
 * DownloadCallback, this fragment receives the launch URL that requestContentLaunch asks
 * ContentUrlService for.
 */
open class VideoLandingFragment : Fragment(), DownloadCallback {

    /**
     * Created in onCreateView. initializePlayer gives it the player and releasePlayer takes it
     * back, so the notification never holds a released player.
     */
    private var notificationManager: PlayerNotificationManager? = null
    /**
     * Set in onCreateView before the view exists. Almost every method dereferences it with !!, so
     * it must stay non-null from then on.
     */
    protected var content: Course? = null
    /**
     * Live query result that carries contentChangeListener. It is created in onStart and its
     * listeners are removed in onStop.
     */
    private var contentResults: RealmResults<Course>? = null
    /**
     * Stays null until initializePlayer runs and goes back to null in releasePlayer.
     * initializePlayer does nothing while this is non-null, so at most one player exists at a
     * time.
     */
    protected var player: SimpleExoPlayer? = null
    private var playerView: PlayerView? = null
    private var statusView: TextView? = null
    private var rootView: View? = null
    private var actionIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    /**
     * True while playerView sits inside mFullScreenDialog. The fullscreen button and the dialog's
     * back handler use it to choose between entering and exiting.
     */
    private var fullscreen = false
    /**
     * Created in onCreateView and filled with attachment data by loadAttachments before any tap
     * can show it.
     */
    var customUi: NotificationBottomSheet? = null

    protected var actionButton: TextView? = null
        private set

    /**
     * Inline size of playerView, captured by enterFullscreen so that exitFullscreen can restore
     * it.
     */
    private var savedHeight: Int = 0
    private var savedWidth: Int = 0

    /**
     * Drive the once-per-second completion check started in initializePlayer. onStop removes the
     * pending callback and clears the handler.
     */
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null

    /**
     * In seconds. Read from the saved time in onCreateView and multiplied by 1000 before the seek
     * in initializePlayer.
     */
    var startPositionSeconds: Int = 0
    /**
     * Keeps the completed statement to a single send per fragment instance, however many ticks
     * pass the outro point.
     */
    private var completionSent = false
    /**
     * Cleared only by updateEnrolmentButton for approval-based enrolment modes. When false,
     * updateActionButton hides the download icon.
     */
    private var showDownloadButton = true

    /**
     * Built by createFullscreenDialog inside initializePlayer, at the same time the fullscreen
     * button listener is attached. Because of that ordering, the listener never runs before the
     * dialog exists.
     */
    lateinit var mFullScreenDialog: Dialog

    /**
     * Created and registered in onStart, unregistered in onStop.
     */
    lateinit var progressUpdateReceiver: BroadcastReceiver

    /**
     * Both branches build a progressive (single-file) source. Local files are read through a file
     * data source with the default extractors; remote URLs are fetched through an HTTP data source
     * that uses the given user-agent string.
     */
    private fun buildMediaSource(uri: Uri, isLocal: Boolean): MediaSource {
        if (isLocal) {
            val dataSourceFactory = FileDataSourceFactory()
            return ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(uri)
        } else {
            return ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
        }
    }

    /**
     * Reverses enterFullscreen. It forces portrait orientation and moves playerView out of the
     * dialog back into player_container at its saved size, centred. The view must be removed from
     * its current parent first, because addView throws if the view still has a parent.
     */
    private fun exitFullscreen() {
        (activity as BaseActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        (playerView!!.parent as ViewGroup).removeView(playerView)
        (rootView!!.findViewById<FrameLayout>(IdResources.player_container)).addView(playerView)
        fullscreen = false
        val params = FrameLayout.LayoutParams(savedWidth, savedHeight)
        params.gravity = Gravity.CENTER
        playerView!!.layoutParams = params

        // The dialog is dismissed only after playerView has left it, so the player view is not
        // torn down together with the dialog.
        mFullScreenDialog.dismiss()
    }

    /**
     * The button lives inside the PlayerView's control view, so the view must already be inflated.
     * Each tap flips between the two modes according to the fullscreen flag.
     */
    private fun setFullscreenButtonListener() {
        val fullscreenButton = playerView!!.findViewById<PlayerControlView>(IdResources.playback_control_view)
                .findViewById<ImageView>(IdResources.fullscreen_button)
        fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!fullscreen) {
                    enterFullscreen()
                } else {
                    exitFullscreen()
                }
            }
        })
    }

    /**
     * Builds a full-screen dialog that hosts playerView. Because the dialog is not cancelable, the
     * default back handling does not close it, and leaving fullscreen happens through
     * exitFullscreen.
     */
    private fun createFullscreenDialog() {
        mFullScreenDialog = object : Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onBackPressed() {
                if (fullscreen) {
                    exitFullscreen()
                }
                super.onBackPressed()
            }
        }
        mFullScreenDialog.setCanceledOnTouchOutside(true)
        mFullScreenDialog.setCancelable(false)
    }

    /**
     * Asks for a launch URL for the current content. The answer arrives in onItemReady or
     * onLaunchUrlReady, and both of those stream the result through initializePlayer.
     */
    private fun requestContentLaunch() {
        val service = ContentUrlService((activity as BaseActivity).milerenApplication)
        service.requestDownloadUrl(content!!, this, false)
    }

    /**
     * Sensor orientation lets the screen rotate into landscape. The inline size is saved before
     * playerView is detached, then the view is added to the dialog filling the whole screen.
     */
    private fun enterFullscreen() {
        (activity as BaseActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        val layoutParams = playerView!!.layoutParams
        savedWidth = layoutParams.width
        savedHeight = layoutParams.height
        (playerView!!.parent as ViewGroup).removeView(playerView)
        mFullScreenDialog.addContentView(playerView!!, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT))
        fullscreen = true
        mFullScreenDialog.show()
    }

    /**
     * Releases the player and detaches it from the notification manager.
     */
    private fun releasePlayer() {
        // The player is detached from the notification manager before it is released. Setting the
        // field to null lets a later initializePlayer call build a fresh player.
        if (player != null) {
            notificationManager?.setPlayer(null)
            player!!.release()
            player = null
        }
    }

    /**
     * Looks up the Course by primary key, limited to one row, and keeps the live result so that
     * later writes to the record update statusView.
     */
    override fun onStart() {
        super.onStart()
        val catalogueItemId = arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY) as String
        val realmStore = (activity as BaseActivity).realmDB!!
        val query = realmStore.realm.where(Course::class.java)
        query.equalTo("primaryKey", catalogueItemId)
        query.limit(1)
        contentResults = query.findAll()
        contentResults!!.addChangeListener(contentChangeListener)
        progressUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "onReceive: Received content update notification")
                // The broadcast carries an item id. Only updates whose id matches this content's
                // id, ignoring case, refresh the download icon. A missing extra compares as not
                // equal.
                val learningObjectId = intent.getStringExtra("id")
                if (learningObjectId.equals(content!!.id!!, true)) {
                    updateActionButton()
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_ITEM_STATUS_UPDATE)
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app with
        // DownloadManager.ACTION_ITEM_STATUS_UPDATE arrive here.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(progressUpdateReceiver, intentFilter)
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onStart attaches it.
     * An empty result, such as after the record is deleted, leaves the status text unchanged.
     */
    private val contentChangeListener = object : RealmChangeListener<RealmResults<Course>> {
        override fun onChange(element: RealmResults<Course>) {
            if (element.size > 0) {
                val item = element.first()!!
                statusView!!.text = item.getEnrolmentDisplayText()
                (activity as BaseActivity).translateView(statusView!!)
            }
        }
    }

    /**
     * The position is converted from milliseconds to whole seconds before saving; for example,
     * 125400 ms is saved as 125. This must happen before releasePlayer sets player to null.
     */
    override fun onStop() {
        super.onStop()
        if (player != null) {
            val currentTimeSeconds = (player!!.currentPosition / 1000).toInt()
            if (content != null) {
                content!!.saveTime(activity!!, currentTimeSeconds)
            }
        }
        releasePlayer()
        contentResults!!.removeAllChangeListeners()

        val localBroadcastManager =
                LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.unregisterReceiver(progressUpdateReceiver)
        // Removing the pending callback stops the tick loop from re-posting itself and
        // dereferencing a released player.
        if (progressHandler != null && progressRunnable != null) {
            progressHandler!!.removeCallbacks(progressRunnable!!)
            progressHandler = null
        }

    }

    /**
     * Depends on content having been loaded in onCreateView. It binds the views, tints the button,
     * renders the description, sizes the player, and then sets up both the enrolment and download
     * controls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.rootView = view
        val controlBar = view.findViewById<PlayerControlView>(IdResources.playback_control_view)
        val imageView = view.findViewById<ImageView>(IdResources.image_view)
        imageView.visibility = View.INVISIBLE
        actionButton = (view.findViewById(IdResources.action_button))
        val attachmentButton = (view.findViewById<TextView>(IdResources.attachment_btn))
        val catalogueCategoryLabel: TextView = view.findViewById(IdResources.catalogue_category_label)
        playerView = view.findViewById<PlayerView>(IdResources.player_view)
        actionIcon = view.findViewById<ImageView>(IdResources.action_icon)
        progressBar = view.findViewById<ProgressBar>(IdResources.progress_bar)
        val contentTitle = view.findViewById<TextView>(IdResources.title)
        contentTitle.text = content!!.name
        statusView = view.findViewById<TextView>(IdResources.status_view)
        statusView!!.text = content!!.getEnrolmentDisplayText()
        (activity as BaseActivity).translateView(statusView!!)

        val theme = (activity as HomeActivity).milerenApplication.getApplicationTheme()
        val primaryColor = theme?.getPrimaryColorInt()
        // The theme's primary colour tints both the category label and the action button. A theme
        // with no colour makes the !! throw here.
        catalogueCategoryLabel.setTextColor(primaryColor!!)
        val buttonDrawable =
                resources.getDrawable(DrawableResources.rounded_button).mutate()
        buttonDrawable.setColorFilter(
                PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        )
        actionButton!!.setBackground(buttonDrawable)
        val contentDescription = view.findViewById<TextView>(IdResources.content_description)
        val markwon = Markwon.create(context!!)
        if (content!!.getDescription() != null) {
            val description = content!!.getDescription()
            // The description is passed through chunkText before Markwon renders it as markdown
            // into the description view.
            markwon.setMarkdown(contentDescription, chunkText(description!!))

        }


        val displaymetrics = DisplayMetrics()

        (activity as BaseActivity).windowManager.getDefaultDisplay().getMetrics(
                displaymetrics
        )
        activity!!.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics)

        val params = playerView!!.layoutParams as FrameLayout.LayoutParams

        // Fixes the inline player at 500 by 250 density-independent pixels. At a density of 2.0
        // this comes to 1000 by 500 pixels.
        params.width = (500 * displaymetrics.density).toInt()
        params.height = (250 * displaymetrics.density).toInt()
        params.leftMargin = 0
        playerView!!.layoutParams = params
        // The button's current text is the default label. updateEnrolmentButton replaces it only
        // in the cases it handles.
        var buttonText = updateEnrolmentButton(actionButton!!.text.toString())
        actionButton!!.text = buttonText
        val backNavToolBar = view.findViewById<Toolbar>(IdResources.toolbar)

        backNavToolBar.setNavigationOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })
        // Runs after updateEnrolmentButton because that call may clear showDownloadButton, which
        // decides whether the download icon is shown.
        updateActionButton()

        (activity as BaseActivity).translateView((actionButton as TextView))
        loadAttachments()
    }

    /**
     * Builds the member id from the tenant host, the content id and the user's ref. For example,
     * host tenant, id c1 and ref u9 give tenant:c1:u9.
     */
    fun requestEnrolment() {

        val service = PapiEndpointService((activity as HomeActivity).milerenApplication)
        val scope =(activity as HomeActivity).milerenApplication.getApplicationScope()!!
        val tenantDomain = scope.getHost()
        val profile = (activity as HomeActivity).milerenApplication.getUserProfile()!!
        val ref = profile.getRef()
        val memberId = "$tenantDomain:${content!!.id}:$ref"

        val profile1 = (activity as HomeActivity).milerenApplication.getUserProfile()!!
        service.startTask(profile1.getUsername(), memberId, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // On success the button toggles to Cancel and is wired to cancelEnrolment. The
                    // as? cast skips the sign-out refresh when the fragment is no longer attached.
                    actionButton!!.setText("Cancel")
                    actionButton!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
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

    /**
     * Three enrolment modes give a play button whatever the status. In every other mode the
     * enrolment status decides the result. Listeners and visibility are changed directly; only the
     * label is returned for the caller to apply.
     */
    fun updateEnrolmentButton(current: String): String {
        var buttonText = current
        val enrolmentMode = content!!.getEnrolmentMode()
        val enrolmentStatus = content!!.enrolmentStatus

        if (enrolmentMode == "RequiredWithNoApproval" || enrolmentMode == "RequiredWithoutSelfEnrolment" || enrolmentMode == "NotRequired") {
            actionIcon!!.visibility = View.VISIBLE
            actionButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A player already in the ready state makes the tap do nothing. Otherwise, a
                    // connected device requests a launch URL and an offline device plays the
                    // downloaded file. Offline with no download, the tap does nothing.
                    if (player != null) {
                        // The player is already ready, nothing to launch
                        if (player!!.playbackState == Player.STATE_READY) {
                            return
                        }
                    }
                    if ((activity as HomeActivity).isNetworkConnected) {
                        statusView!!.setText("In progress")
                        requestContentLaunch()
                    } else {
                        if (content!!.isDownloaded(context!!)) {
                            statusView!!.setText("In progress")
                            // Builds a file URI from the stored content path and plays it locally,
                            // skipping the URL request.
                            initializePlayer("file:///${content!!.getContentFilePath(context!!)}", true)
                        }
                    }
                }
            })
        } else {
            // Reached only in enrolment modes other than the three open ones, so a status of
            // Enrolled is required before the content can be played.
            when (enrolmentStatus) {
                "Enrolled" -> {
                    actionIcon!!.visibility = View.VISIBLE
                    actionButton!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (player != null) {
                                // The player is already ready, nothing to launch
                                if (player!!.playbackState == Player.STATE_READY) {
                                    return
                                }
                            }
                            if ((activity as HomeActivity).isNetworkConnected) {
                                requestContentLaunch()
                            } else {
                                if (content!!.isDownloaded(context!!)) {
                                    initializePlayer("file:///${content!!.getContentFilePath(context!!)}", true)
                                }
                            }
                        }
                    })
                }
                "NotEnrolled", "PendingAdminApproval" -> {
                    // Approval-based modes show an Enrol button and hide the download icon through
                    // showDownloadButton.
                    if (enrolmentMode == "RequiredWithAdminApprover" || enrolmentMode == "RequiredWithDesignatedApprover") {
                        buttonText = "Enrol"
                        showDownloadButton = false
                        actionIcon!!.visibility = View.INVISIBLE
                        actionButton!!.visibility = View.VISIBLE
                        actionButton!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                statusView!!.setText("Pending approval")
                                requestEnrolment()
                            }
                        })
                        // A pending request replaces the Enrol listener set just above, so the
                        // same button cancels the pending request instead.
                        if (enrolmentStatus == "PendingAdminApproval") {
                            buttonText = "Cancel"
                            actionButton!!.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    cancelEnrolment()
                                }
                            })
                        }
                    } else {
                        // For other modes with these statuses, only the status text changes; the
                        // button keeps its current label and listener.
                        statusView!!.setText("Enrol")
                    }
                }
                else -> {
                    // Any other status, or a missing status, offers only cancellation and hides
                    // the download icon.
                    actionIcon!!.visibility = View.INVISIBLE
                    actionButton!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            cancelEnrolment()
                        }
                    })
                    buttonText = " Cancel enrolment"
                }

            }
        }
        return buttonText
    }


    /**
     * Walks the text in 60-character slices and appends each slice to the output in order. A
     * 130-character input is copied as slices of 60, 60 and 10 characters. Input of 60 characters
     * or fewer goes straight to the final append.
     */
    fun chunkText(text: String): String {

        var output_string = ""
        var input_string = text
        while(input_string.length>60){
            val slicer = 60
            output_string = output_string+input_string.substring(0,slicer)
            input_string = input_string.substring(slicer)
        }
        output_string = output_string+input_string.substring(0)
        return output_string
    }

    /**
     * Does nothing while a player exists or the fragment is detached. Otherwise it builds the
     * player, binds it to the view and the notification, prepares the source, and seeks to the
     * saved start. After that it sets up fullscreen, sends an experienced statement and starts the
     * completion tick.
     */
    fun initializePlayer(path: String, isLocal: Boolean) {
        Log.i(TAG, "initializePlayer: opening video at $path")
        if (player == null) {
            if (activity != null&& activity!!.getApplicationContext() != null) {
                // Create the player
                player = SimpleExoPlayer.Builder(activity!!, DefaultRenderersFactory(activity!!)).setTrackSelector(DefaultTrackSelector(activity!!)).setLoadControl(DefaultLoadControl()).build()
                playerView!!.player = player
                notificationManager?.setPlayer(player)

                val uri = Uri.parse(path)
                val mediaSource = buildMediaSource(uri, isLocal)

                player!!.playWhenReady = true
                player!!.prepare(mediaSource, false, false)
                // The seek comes after prepare and converts seconds to milliseconds; a saved time
                // of 90 seconds seeks to 90000 ms.
                player!!.seekTo(startPositionSeconds.toLong() * 1000)
                setFullscreenButtonListener()
                createFullscreenDialog()

                content!!.sendExperiencedStatement((activity as BaseActivity).milerenApplication)
                progressHandler = Handler()
                progressRunnable = object : Runnable {
                    override fun run() {
                        val configService = (activity as BaseActivity).milerenApplication.getApplicationConfig()
                        // Completion fires once the position reaches the duration minus the
                        // configured outro, both in seconds. For example, a 600-second video with
                        // a 30-second outro completes at 570 seconds. Without an outro time, the
                        // check is skipped.
                        if (configService!!.getOutroTime() != null) {
                            val outro_time =
                                    configService.getOutroTime()!!.toInt()
                            val video_time: Int? = ((player!!.duration) / 1000).toInt()
                            val tailTimer: Int = video_time!! - outro_time
                            val intTime = ((player!!.currentPosition) / 1000).toInt()
                            // This check runs on every tick past tailTimer; completionSent keeps the
                            // completed statement to one per fragment.
                            if (intTime >= tailTimer && !completionSent) {
                                completionSent = true
                                (content!!.sendCompletedStatement((activity as BaseActivity).milerenApplication))
                                statusView!!.setText("Complete")
                                (activity as BaseActivity).translateView(statusView!!)
                            }

                            Log.d("VideoFrag", (tailTimer).toString())
                            player!!.bufferedPosition
                        }
                        // Re-posts itself every second whether or not an outro time is configured.
                        // Only the removeCallbacks call in onStop ends the loop.
                        progressHandler!!.postDelayed(progressRunnable!!, 1000)
                    }
                }
                // The first tick runs as soon as the handler processes it, with no delay.
                progressHandler!!.postDelayed(progressRunnable!!, 0)
            }

        }
    }
    /**
     * Fetches the content's attachments. On success, a non-empty list shows the button with a
     * count and loads the bottom sheet. An empty list leaves the button as it was, while an error
     * response or a failed request hides it.
     */
    fun loadAttachments() {
        val service = PapiEndpointService((activity as HomeActivity).milerenApplication)
        service.getAttachments(content!!.id, object : Callback<List<AppInfo>> {
            override fun onResponse(call: Call<List<AppInfo>>, response: Response<List<AppInfo>>) {
                // The response can arrive after the view is destroyed. Returning early keeps
                // requireView from throwing.
                view ?: return
                if (response.isSuccessful) {
                    if (!(response.body()!!).isEmpty()) {

                        requireView().findViewById<View>(IdResources.attachment_btn).visibility = View.VISIBLE
                        // Chooses singular or plural wording; for example, three items read as 3
                        // attachments and one reads as 1 attachment.
                        if ((response.body()!!).size > 1) {
                            requireView().findViewById<TextView>(IdResources.attachment_btn).text = "${(response.body()!!).size} attachments"
                        } else {
                            requireView().findViewById<TextView>(IdResources.attachment_btn).text = "${(response.body()!!).size} attachment"
                        }
                        // The sheet receives the list before any tap can show it.
                        customUi!!.setNotifications(response.body()!!, content!!.id)
                        requireView().findViewById<View>(IdResources.attachment_btn).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                customUi!!.show((activity as BaseActivity).supportFragmentManager, "ModalBottomSheet")
                            }
                        })
                    }


                } else {
                    requireView().findViewById<View>(IdResources.attachment_btn).visibility = View.INVISIBLE
                }

            }

            override fun onFailure(call: Call<List<AppInfo>>, t: Throwable) {
                view ?: return
                requireView().findViewById<View>(IdResources.attachment_btn).visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Streams the launch URL carried by the response. initializePlayer ignores the call if a
     * player already exists.
     */
    override fun onItemReady(item: Course, requestResponse: ContentRequestResponse) {
        initializePlayer(requestResponse.getLaunchUrl(), false)
    }

    /**
     * Streams the URL passed in; name and the response are not used here.
     */
    override fun onLaunchUrlReady(name: String, url: String, requestResponse: ContentRequestResponse) {
        initializePlayer(url, false)
    }

    /**
     * Mirrors requestEnrolment with stopTask on the same member id. On success the button returns
     * to Enrol wired to requestEnrolment, so the two calls take turns on the button.
     */
    fun cancelEnrolment() {

        val service = PapiEndpointService((activity as HomeActivity).milerenApplication)
        val scope =(activity as HomeActivity).milerenApplication.getApplicationScope()!!
        val tenantDomain = scope.getHost()
        val profile = (activity as HomeActivity).milerenApplication.getUserProfile()!!
        val ref = profile.getRef()
        val memberId = "$tenantDomain:${content!!.id}:$ref"

        val profile1 = (activity as HomeActivity).milerenApplication.getUserProfile()!!
        service.stopTask(profile1.getUsername(), memberId, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    actionButton!!.setText("Enrol")
                    actionButton!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            requestEnrolment()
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

    /**
     * For content whose type is not Course, the icon shows the download state. Tapping it deletes
     * a downloaded file or queues a download, and the method returns before the final hide. Course
     * items, or a cleared showDownloadButton, end with the icon hidden.
     */
    fun updateActionButton() {
        if (showDownloadButton) {
            if (content!!.type != "Course") {
                when (content!!.getDownloadStateEnum()) {
                    DownloadState.DOWNLOADED -> {
                        progressBar!!.visibility = View.INVISIBLE
                        val deleteIcon = context!!.resources.getDrawable(DrawableResources.ic_delete)
                        actionIcon!!.background = deleteIcon
                        actionIcon!!.visibility = View.VISIBLE
                    }
                    DownloadState.QUEUED -> {
                        val queuedIcon = context!!.resources.getDrawable(DrawableResources.ic_queued)
                        actionIcon!!.background = queuedIcon
                        progressBar!!.visibility = View.INVISIBLE
                        actionIcon!!.visibility = View.VISIBLE
                    }
                    // While processing or downloading, the progress bar takes the icon's place;
                    // the icon is set but kept invisible.
                    DownloadState.PROCESSING, DownloadState.DOWNLOADING -> {
                        val tempIcon = context!!.resources.getDrawable(DrawableResources.ic_downloading)
                        actionIcon!!.background = tempIcon
                        actionIcon!!.visibility = View.INVISIBLE
                        progressBar!!.visibility = View.VISIBLE
                    }
                    else -> {
                        val newDownloadButton = context!!.resources.getDrawable(DrawableResources.ic_download)
                        actionIcon!!.background = newDownloadButton
                        progressBar!!.visibility = View.INVISIBLE
                        actionIcon!!.visibility = View.VISIBLE
                    }
                }
                actionIcon!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // The check happens at tap time rather than setup time, so it follows the
                        // current download state. Deletion receives the content directory and the
                        // Course.
                        if (content!!.isDownloaded(activity as BaseActivity)) {
                            val task = DeleteFileTask(activity!!.getApplicationContext())
                            task.execute(content!!.getContentDirectory(activity!!.getApplicationContext()), content)

                        } else {
                            (activity as BaseActivity).milerenApplication.getDownloadManager().addDownloadTask(content!!, false)

                        }
                    }
                })
                return

            } else {
                progressBar!!.visibility = View.INVISIBLE
            }

        }
        actionIcon!!.visibility = View.INVISIBLE
    }


    /**
     * Loads content and its saved start time before the view is created, so onViewCreated and
     * onStart can rely on both. It also creates the notification manager and the attachment sheet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val realmStore = (activity as BaseActivity).realmDB
        val view = inflater.inflate(LayoutIds.fragment_video_landing, container, false)
        val catalogueItemId = (arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY)) as String
        content = realmStore!!.getCatalogueItem(catalogueItemId)

        notificationManager = PlayerNotificationManager(activity!!,
                "exoplayer-notifications",
                1,

                PlaybackDescriptionAdapter(this, content!!))
        // A null saved time makes the !! throw, so the content must always report a value.
        startPositionSeconds = content?.getSavedTime(activity!!)!!

        customUi = NotificationBottomSheet()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * CATALOGUE_ITEM_ID_KEY names the argument that both onCreateView and onStart read to find the
     * Course.
     */
    companion object {

        private val TAG = "VideoLandingFrag"

        private val CATALOGUE_ITEM_ID_KEY = "catalogueItemId"
    }

}
