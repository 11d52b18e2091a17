/*
 * Shows one curriculum with its title, status text, thumbnail, markdown description and ordered
 * list of lessons, and lets the user enrol or cancel enrolment. onViewCreated reads the item id
 * from the arguments and loads the item and its prerequisite entries from the Realm store. It
 * sorts the entries by index, marks each lesson hidden or not, and hands both lists to
 * ContentAdapter. onStart and onStop attach and detach a Realm change listener that refreshes the
 * status text, and a local broadcast receiver that redraws one lesson row on each item status
 * update. updateEnrolButton sets up the button from the enrolment mode and status, and enrol and
 * cancelEnrolment send start or stop task requests that swap the button between the two actions on
 * success.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.RealmStore
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeActivityController
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.ItemPrerequisite
import com.obvotec.mileren.mileren.download.DownloadManager
import com.squareup.picasso.Picasso

import io.realm.RealmChangeListener
import io.realm.RealmQuery
import io.realm.RealmResults

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList

class CurriculumLandingFragment : Fragment() {

    /**
     * Live single-row query for this curriculum, kept as a field so its change listener can be
     * removed again in onStop.
     */
    private var catalogueItemRealm: RealmResults<Course>? = null
    /**
     * Recreated on every onStart and unregistered in onStop, so it is only active while the
     * fragment is started.
     */
    lateinit var progressUpdateReceiver: BroadcastReceiver
    /**
     * Lesson courses in the same order as sortedPreRequisites, so index i of both lists describes
     * the same entry; both lists are passed to the adapter.
     */
    lateinit var catalogueItems: ArrayList<Course>
    private var catalogueItem: Course? = null
    /**
     * Prerequisite entries of the curriculum, sorted ascending by their index.
     */
    private var sortedPreRequisites: ArrayList<ItemPrerequisite>? = null
    private var adapter: ContentAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var statusView: TextView? = null
    private var enrolButton: TextView? = null

    companion object {
        private const val catalogueItemIdKey = "catalogueItemId"
        private const val logTag = "CurriculumFragment"
    }

    /**
     * Runs after onViewCreated in the fragment lifecycle, so catalogueItems and recyclerView are
     * already set when the receiver and listener fire.
     */
    override fun onStart() {
        super.onStart()

        // Register to listen for content update notifications
        progressUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(logTag, "onReceive: Received content update notification")
                // Id of the course whose status changed; it is matched against lesson ids without
                // regard to case.
                val contentId = intent.getStringExtra("id")

                // Discover index of the updated item
                var changedItemPosition = -1
                // Linear search that stops at the first lesson whose id matches;
                // changedItemPosition stays at -1 when no lesson matches.
                for (i in 0 until catalogueItems.size) {
                    if (catalogueItems[i].id.equals(other = contentId, ignoreCase = true)) {
                        changedItemPosition = i
                        break
                    }
                }

                // Redraws only the matched row rather than the whole list.
                recyclerView!!.adapter!!.notifyItemChanged(changedItemPosition)
            }
        }

        val progressUpdateFilter = IntentFilter()
        progressUpdateFilter.addAction(DownloadManager.ACTION_ITEM_STATUS_UPDATE)
        // The id is stored in the arguments as a Serializable and cast back to String; the same
        // lookup is repeated in onViewCreated.
        val catalogueItemId: String = arguments!!.getSerializable(catalogueItemIdKey) as String
        val realmStore: RealmStore? = (activity as BaseActivity).realmDB
        val results: RealmQuery<Course> =
            realmStore!!.realm.where(Course::class.java)
        // Filters on the primaryKey field and caps the result at one row, so the listener sees at
        // most the single curriculum record.
        results.equalTo("primaryKey", catalogueItemId)
        results.limit(1)
        catalogueItemRealm = results.findAll()
        // Registered on the live results, so any later write to this course in Realm calls
        // itemsChangeListener while the fragment is started.
        catalogueItemRealm!!.addChangeListener(itemsChangeListener)
        LocalBroadcastManager.getInstance(
            activity!!.applicationContext
        ).registerReceiver(
            progressUpdateReceiver,
            progressUpdateFilter
        )
    }

    override fun onStop() {
        super.onStop()
        // Removes every listener on these results, not only itemsChangeListener.
        catalogueItemRealm!!.removeAllChangeListeners()
        LocalBroadcastManager.getInstance(
            activity!!.applicationContext
        ).unregisterReceiver(
            progressUpdateReceiver
        )
    }


    // Update the status text when the catalogue item changes
    private val itemsChangeListener = object : RealmChangeListener<RealmResults<Course>> {
        // Called with the refreshed results; an empty result, such as after the record has been
        // deleted, leaves the status text unchanged.
        override fun onChange(t: RealmResults<Course>) {
            if (t.size > 0) {
                val entry: Course? = t.first()
                // Shows the enrolment display text of the single matched course, which is then
                // translated by the activity.
                statusView!!.text= entry!!.getEnrolmentDisplayText()
                (activity as BaseActivity).translateView(statusView!!)
            }
       }
    }

    /**
     * Builds the whole screen; the adapter must exist before updateEnrolButton runs at the end,
     * because some of its branches call adapter.enableAllItems.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val realmManager: RealmStore? = (activity as BaseActivity).realmDB
        val catalogueItemId: String = arguments!!.getSerializable(catalogueItemIdKey) as String
        enrolButton = view.findViewById(R.id.enrol_button)

        // Look-up the catalogue item
        catalogueItem = realmManager!!.getCatalogueItem(id = catalogueItemId)

        // Sort the pre-requisite chain of the items by index
        sortedPreRequisites = ArrayList()
        // The entries are copied into a new list so they can be sorted without touching the list
        // returned by the course.
        sortedPreRequisites!!.addAll(catalogueItem!!.getEntries())

        // Sort the prerequisites
        sortedPreRequisites!!.sortWith(SortOrderComparator.instance)

        // Retrieve and prepare the items in the prereq chain
        catalogueItems = ArrayList()

        // For each sorted entry, looks up its course and decides if it starts hidden; an entry
        // with no prerequisite ids is always shown.
        sortedPreRequisites!!.forEach { preReq ->

            val curItem: Course? = realmManager.getCatalogueItem(id = preReq.getItemId())

            // Start off assuming that item is enabled and then disable if required
            var hidden = false

            // Determine if each item is locked (because its prerequisites have not been passed)
            // Check each pre-requisite
            if (preReq.getPrerequisiteIds().size > 0) {
                // An entry with prerequisites starts hidden and is unlocked as soon as any single
                // prerequisite qualifies. For example, with prerequisites A (in progress) and B
                // (Passed), the entry is shown because B matches.
                hidden = true
                preReq.getPrerequisiteIds().forEach { preReqId ->
                    val dependentItem: Course = realmManager.getCatalogueItem(id = preReqId)!!

                    // For unlocking, need the prerequisite item to be marked as
                    // completed or passed
                    val completionStatus: String? = dependentItem.getEnrolmentDisplayText()
                    // A prerequisite counts as met when its display text is Completed or its
                    // completion field is Completed or Passed.
                    if (completionStatus == "Completed"
                    ||  dependentItem.completion == "Completed"
                    ||  dependentItem.completion == "Passed") {
                        hidden = false
                    }
                }
            }


            // The hidden flag is written onto the course object itself before it is added, so the
            // adapter reads it from each course.
            curItem!!.setHidden(hidden)
            catalogueItems.add(curItem)
        }




        recyclerView = view.findViewById(R.id.lessons)
        val topicTitle: TextView = view.findViewById(R.id.topic_title)
        topicTitle.text = catalogueItem!!.name
        statusView = view.findViewById(R.id.completion_status)
        statusView!!.text = catalogueItem!!.getEnrolmentDisplayText()
        (activity as BaseActivity).translateView(statusView!!)
        val curriculumThumb =
            view.findViewById<ImageView>(R.id.curriculum_thumb)
        // Picasso loads the thumbnail asynchronously, scaled to fill the view and cropped at the
        // centre.
        Picasso.get().load(catalogueItem!!.thumbnailUrl)
            .fit()
            .centerCrop()
            .into(curriculumThumb)
        val topicDesc = view.findViewById<TextView>(R.id.topic_description)
        val markwon: io.noties.markwon.Markwon = io.noties.markwon.Markwon.create(context!!)
        // The description is rendered as markdown only when present; otherwise the view keeps its
        // layout text.
        if (catalogueItem?.getDescription() != null) {
            markwon.setMarkdown(topicDesc, chunkText(text = catalogueItem!!.getDescription()!!))
        }
        val curriculumLayoutManager: LinearLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = curriculumLayoutManager
        // The adapter receives both parallel lists, so their order must stay in step.
        adapter = ContentAdapter(
            contentList = catalogueItems,
            preReqList = sortedPreRequisites!!,
            activity = activity as BaseActivity
        )
        recyclerView!!.adapter = adapter

        val menu = view.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's navigation icon acts as the system back action.
        menu.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }

        // mutate gives this drawable its own state, so the colour filter below does not tint other
        // views that use the same resource.
        val roundedCorner: Drawable =
            resources.getDrawable(R.drawable.rounded_button).mutate()
        val colourTheme: ApplicationTheme? = (activity as HomeActivity).milerenApplication.getApplicationTheme()
        // SRC_IN replaces the button shape's colour with the theme primary colour while keeping
        // its rounded outline.
        roundedCorner.colorFilter = PorterDuffColorFilter(colourTheme?.getPrimaryColorInt()!!, PorterDuff.Mode.SRC_IN)
        enrolButton!!.setBackground(roundedCorner)
        // The button's current text is passed in so that branches which do not choose a text keep
        // it unchanged.
        enrolButton!!.setText(updateEnrolButton(current = enrolButton!!.text.toString()))
    }

    /**
     * Sets up the enrol button for the item's enrolment mode and status and returns the button text
     */
    fun updateEnrolButton(current: String): String {
        val enrolmentMode = catalogueItem!!.getEnrolmentMode()
        val status = catalogueItem!!.enrolmentStatus

        // Default action opens the curriculum; some branches below replace it with enrol or
        // cancel.
        enrolButton!!.setOnClickListener(View.OnClickListener { view ->
            val homeController: HomeActivityController = (activity as HomeActivity).homeController
            homeController.openItem(catalogueItem!!, true)
        })

        // Modes that need no button hide it with GONE, and the two required modes also enrol at
        // once. Any other mode drives the button from the enrolment status.
        when (enrolmentMode) {

            "NotRequired", "RequiredWithoutSelfEnrolment", "RequiredWithNoApproval" -> {
                enrolButton!!.setVisibility(View.GONE)
                // Enrol straight away where enrolment is required
                if (enrolmentMode == "RequiredWithoutSelfEnrolment" || enrolmentMode == "RequiredWithNoApproval") {
                    // Sends the enrol request every time the view is created for these modes,
                    // whatever the current status.
                    enrol()
                }
            }

            else -> {
                // Set button based on enrolment status
                when (status) {
                    "NotEnrolled" -> {
                        // Lessons are all enabled before enrolment, so they are not locked for an
                        // unenrolled user.
                        adapter!!.enableAllItems()
                        enrolButton!!.setOnClickListener {
                            enrol()
                        }
                        return "Enrol"
                    }

                    "Enrolled" -> {
                        // INVISIBLE keeps the button's space in the layout; the text falls through
                        // to current at the end.
                        enrolButton!!.setVisibility(View.INVISIBLE)
                    }

                    else -> {
                        // Any status other than NotEnrolled or Enrolled is treated as a pending
                        // enrolment that the user may cancel.
                        adapter!!.enableAllItems()
                        enrolButton!!.setOnClickListener {
                            cancelEnrolment()
                        }
                        return " Cancel enrolment"
                    }
                }
            }
        }

        return current
    }

    fun enrol() {
        val application: MilerenApplication = (activity as HomeActivity).milerenApplication
        val endpointService: PapiEndpointService = PapiEndpointService(application = application)
        val scope: ApplicationScope = (activity as HomeActivity).milerenApplication.getApplicationScope()!!


        // host : item id : user ref
        val tenantId = scope.getHost()
        val userId = (activity as HomeActivity).milerenApplication.getUserProfile()!!.getRef()
        // Task id joins host, course id and user ref with colons, for example host h, course c1
        // and ref u7 give h:c1:u7; cancelEnrolment builds the same id.
        val taskId = "${tenantId}:" + catalogueItem!!.id + ":$userId"


        val username = (activity as HomeActivity).milerenApplication.getUserProfile()!!.getUsername()
        val changeEnrolmentStatus: Callback<Void> = object : Callback<Void> {
            // Only a successful response flips the button to the cancel action and asks the
            // activity to refresh; as? skips the refresh if the fragment is no longer attached to
            // a HomeActivity.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    getEnrolButton()!!.setText("Cancel")
                    getEnrolButton()!!.setOnClickListener {
                        cancelEnrolment()
                    }
                    // Trigger a refresh of the catalogue
                    (activity as? HomeActivity)?.refreshIfSignedOut(false)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // A failed request, like a non-successful response, changes nothing.
            }
        }
        // startTask is asynchronous; the button only changes when the callback reports success.
        endpointService.startTask(username, taskId, changeEnrolmentStatus)
    }

    fun cancelEnrolment() {


        val application: MilerenApplication = (activity as HomeActivity).milerenApplication
        val endpointService: PapiEndpointService = PapiEndpointService(application = application)
        val scope: ApplicationScope = (activity as HomeActivity).milerenApplication.getApplicationScope()!!


        // host : item id : user ref
        val tenantId = scope.getHost()
        val userId = (activity as HomeActivity).milerenApplication.getUserProfile()!!.getRef()
        val taskId = "${tenantId}:" + catalogueItem!!.id + ":$userId"


        val username = (activity as HomeActivity).milerenApplication.getUserProfile()!!.getUsername()
        val changeEnrolmentStatus: Callback<Void> = object : Callback<Void> {
            // The mirror of enrol: on success the button returns to Enrol and the activity is
            // asked to refresh.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    getEnrolButton()!!.setText("Enrol")
                    getEnrolButton()!!.setOnClickListener {
                        enrol()
                    }
                    // Trigger a refresh of the catalogue
                    (activity as? HomeActivity)?.refreshIfSignedOut(false)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // A failed request, like a non-successful response, changes nothing.
            }
        }
        // Sends the stop request for the same task id that enrol starts.
        endpointService.stopTask(username, taskId, changeEnrolmentStatus)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_curriculum_landing,
            container, false
        )
    }

    /**
     * Comparator ordering the prerequisite entries of the curriculum by their index
     */
    private class SortOrderComparator: Comparator<ItemPrerequisite> {

        /**
         * A single shared comparator, reached through SortOrderComparator.instance.
         */
        companion object INSTANCE {
            val instance : SortOrderComparator = SortOrderComparator()
        }

        override fun compare(o1: ItemPrerequisite, o2: ItemPrerequisite): Int {
            // Subtraction gives ascending order by index; for indexes 3 and 1 the result is 2, so
            // the entry with index 1 comes first.
            return o1.getIndex() - o2.getIndex()
        }
    }

    // Utility function
    fun getEnrolButton() : TextView? {
        // Used by the network callbacks to reach the button after the request completes.
        return enrolButton
    }

    /**
     * Rebuilds the text from chunks of ten characters
     */
    fun chunkText(text: String): String {
        var chunkedString = ""
        var remainingStr = text

        // Copy the text across in chunks
        val chunkSize = 10
        // Takes ten characters at a time and appends them in order. For example, 23 characters
        // give chunks of 10 and 10 and then 3 left over, so the result holds the same characters
        // as the input.
        while (remainingStr.length > chunkSize) {
            val curChunk = remainingStr.substring(0, chunkSize)
            chunkedString += curChunk

            remainingStr = remainingStr.substring(chunkSize)
        }

        // Deal with left-overs
        remainingStr = remainingStr.substring(0)
        // Appends the last one to ten characters, or an empty string when the input is empty.
        chunkedString += remainingStr

        return chunkedString
    }
}
