/*
 * Shows a landing screen for one course task and fills it in stages. onCreateView loads the course
 * from the activity's Realm store, using the id passed in the fragment arguments. onViewCreated
 * then fills the title, image and enrolment caption, and it calls loadTask, which fetches the
 * user's submission over the network and builds a tabbed pager from it. Most methods read item
 * with !!, so onCreateView must run before any of them. onStart attaches a Realm change listener
 * and a local broadcast receiver, and onStop detaches both, so they are active only while the
 * fragment is started. The host activity must be a HomeActivity, and it is also cast to
 * BaseActivity.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.taskpages.TaskPagerAdapter
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task.GetTaskBody
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.Submission
import com.obvotec.mileren.mileren.download.DownloadManager
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.realm.RealmChangeListener
import io.realm.RealmResults

class TaskLandingFragment : Fragment() {

    /**
     * Stays null until onCreateView loads it through realmDB.getCatalogueItem.
     */
    private var item: Course? = null
    /**
     * Kept as a field so the query results stay reachable while the listener added in onStart is
     * attached.
     */
    private var results: RealmResults<Course>? = null
    var captionView: TextView? = null
        private set
    private lateinit var taskPagerAdaptor: TaskPagerAdapter
    private lateinit var viewPager: ViewPager
    internal var bottomSheet: NotificationBottomSheet? = null

    /**
     * Runs whenever the one-row query changes, and only acts when a matching course exists. It
     * relies on captionView having been set in onViewCreated.
     */
    private val resultsListener: RealmChangeListener<RealmResults<Course>> = RealmChangeListener<RealmResults<Course>> { realmResults ->
        if (realmResults.size > 0) {
            (activity as BaseActivity).translateView(captionView!!);
        }
    }

    lateinit var progressUpdateReceiver: BroadcastReceiver

    override fun onResume() {
        super.onResume()
        // The editProfile flag is cleared before anything else, so the experienced statement is
        // sent and the item reopened only once per flag set.
        if ((activity as HomeActivity).editProfile) {
            (activity as HomeActivity).editProfile = false
            var item = item!!
            item.sendExperiencedStatement((activity as BaseActivity).milerenApplication)
            (activity as HomeActivity).homeController.openItem(item, true)
        }
        // Refreshes the caption on every resume, so enrolment changes made elsewhere show up. The
        // refreshed text is then translated.
        if (captionView != null) {
            var item = item;
            if (item != null) {
                captionView!!.text = item.getEnrolmentDisplayText()
                translateText(captionView!!)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The id is stored with putSerializable and cast back to String here. A missing arguments
        // bundle throws.
        var id = arguments!!.getSerializable(catalogueItemIdKey) as String
        var realmStore = (activity as BaseActivity).realmDB!!
        var query = realmStore.realm.where(Course::class.java)
        query.equalTo("primaryKey", id)
        // primaryKey identifies at most one course, so the results hold zero or one row.
        query.limit(1)
        results = query.findAll()
        results!!.addChangeListener(resultsListener)
        progressUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(
                    TAG,
                    "onReceive: Received content update notification"
                )
                var contentId: String? = intent.getStringExtra("id")
                // Matches the broadcast to this course while ignoring case. If the "id" extra is
                // absent, contentId is null and equals returns false, so the broadcast is skipped.
                if (contentId.equals(item!!.id!!, ignoreCase = true)) {
                    var progress: Int =
                        intent.getIntExtra(
                            "progress",
                            0
                        )
                }
            }
        }
        var filter: IntentFilter = IntentFilter()
        // Only item status updates sent by DownloadManager reach this receiver.
        filter.addAction(DownloadManager.ACTION_ITEM_STATUS_UPDATE)
        var broadcastManager = LocalBroadcastManager.getInstance(context!!)
        broadcastManager.registerReceiver(progressUpdateReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        // Removes every listener on results, not only resultsListener.
        results!!.removeAllChangeListeners()
        var broadcastManager = LocalBroadcastManager.getInstance(context!!)
        broadcastManager.unregisterReceiver(progressUpdateReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assumes onCreateView has already loaded item.
        Log.i(TAG, "onViewCreated: creating view for item " + item!!.id + " of type: " + item!!.type)
        (activity as HomeActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(
            true
        )
        captionView = view.findViewById(R.id.enrolment_text)
        var title: TextView = view.findViewById<TextView>(R.id.title)
        title.text = item!!.name
        val imageView = view.findViewById<ImageView>(R.id.landing_image)
        val thumbnailUrl = item!!.thumbnailUrl
        // The image load is tagged "LANDING_IMAGE" so that onDestroy can cancel it by that tag.
        Picasso.get()
            .load(thumbnailUrl)
            .noFade()
            .tag("LANDING_IMAGE")
            .fit()
            .centerCrop()
            .into(imageView)
        captionView!!.text = item!!.getEnrolmentDisplayText()
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        item!!.getContentDirectory(activity!!)

        loadTask()

        val scrollLayout = view.findViewById<NestedScrollView>(R.id.scroll_view)
        scrollLayout.setFillViewport(true)
    }

    fun getBottomSheet(): NotificationBottomSheet? {
        return bottomSheet
    }

    /**
     * Builds the request body from the course id and the signed-in user's ref, then calls the
     * endpoint asynchronously. Only a successful response with a non-null body reaches
     * populatePager. A failure is just logged, so the pager stays empty.
     */
    fun loadTask(){
        var courseId = item!!.id
        var userRef = (activity as BaseActivity).loadUserProfile()!!.ref
        var getTaskBody = GetTaskBody(courseId, userRef)
        var papi = PapiEndpointService((activity!!.application as MilerenApplication))
        papi.getTask(getTaskBody, object : Callback<Submission>{
            override fun onResponse(call: Call<Submission>, response: Response<Submission>) {
                if(response.isSuccessful){
                    Log.v("TASK", "GOT TASK")

                    response.body()?.also {
                        populatePager(it)
                    }
                }
            }

            override fun onFailure(call: Call<Submission>, t: Throwable) {
                Log.v("TASK", t.message)
                t.toString()
            }
        })
    }

    /**
     * The adapter gets childFragmentManager, so its pages are nested inside this fragment. It also
     * gets this fragment, so pages can reach it, for example through getBottomSheet.
     */
    fun populatePager(submission: Submission){
        try {
            taskPagerAdaptor = TaskPagerAdapter(childFragmentManager, item!!, submission, this)
            viewPager = view!!.findViewById(R.id.pager)
            val tabLayout = view!!.findViewById<TabLayout>(R.id.tabs)
            // The tabs are bound before the adapter is assigned. TabLayout follows adapter changes
            // on a pager it is set up with, so the tabs fill in when the next line sets the
            // adapter.
            tabLayout.setupWithViewPager(viewPager)
            viewPager.adapter = taskPagerAdaptor
        } catch (e: Exception) {
            Log.e("TASK LANDING", "Pager can not be populated: " + e.message)
        }
    }

    fun setBottomSheet(bottomSheet: NotificationBottomSheet) {
        this.bottomSheet = bottomSheet
    }

    /**
     * Looks up the lowercased text as the translation key. For example, "Enrolled" is looked up as
     * "enrolled", and the text is replaced only if that key exists. Otherwise the text is logged
     * as missing.
     */
    fun translateText(view: TextView) {
        val application = (context!!.applicationContext as MilerenApplication)

        if (application.translations.containsKey(view.text.toString().toLowerCase())) {
            view.text = application.translations.getValue(view.text.toString().toLowerCase())
        }else{
            Log.v("TRANSLATION_MISSING", view.text.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The course must be loaded here, before onViewCreated, because onViewCreated and every
        // later method read item.
        var id = arguments!!.getSerializable(catalogueItemIdKey) as String
        item = (activity as BaseActivity).realmDB!!.getCatalogueItem(id)

        return inflater.inflate(
            R.layout.fragment_task_landing,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending landing-image load, so Picasso does not keep loading into the view of
        // a destroyed fragment.
        Picasso.get().cancelTag("LANDING_IMAGE")
    }

    companion object {
        private val TAG = "FileLandingFragment"
        private val catalogueItemIdKey = "catalogueItemId"
    }
}
