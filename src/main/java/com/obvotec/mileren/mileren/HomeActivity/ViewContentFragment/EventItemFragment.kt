/*
 * Shows one catalogue course with its title, header image, markdown description, a list of
 * sessions, a register-interest button and an attachment count. onViewCreated binds the views,
 * reads the course synchronously from the local Realm store and also subscribes to an async query
 * whose change listener replaces the item and redraws through updateViews; it then fetches
 * attachments, which needs the item already set. The register-interest and session enrol flows set
 * the registering flag and redraw so the button is disabled, call the endpoint service, and then
 * either start a catalogue sync on success or clear the flag and redraw on failure. Tapping a
 * session goes through showSessionActions, whose checks decide whether a child confirmation dialog
 * opens; that dialog answers through onEnrolAction.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.StringIds
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.TrainingEvent
import com.obvotec.mileren.mileren.model.AppInfo
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import io.realm.Sort
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

/**
 * Implements the dialog's listener so the child EnrolActionDialogFragment can report the user's
 * confirmed choice back here.
 */
class EventItemFragment : Fragment(), EnrolActionDialogFragment.EnrolActionDialogListener {

    private lateinit var titleTextView: TextView
    private lateinit var headingImageView: ImageView
    private lateinit var descriptionTextView: TextView
    private lateinit var registerInterestButton: Button
    private lateinit var itemsRecyclerView: RecyclerView
    /**
     * Kept as a field so its change listener can be removed in onDestroyView.
     */
    private lateinit var itemQuery: RealmResults<Course>

    private lateinit var sessionsAdapter: SessionAdapter

    /**
     * Created in onViewCreated and only filled with data once the attachment request succeeds with
     * a non-empty list.
     */
    private var attachmentSheet: NotificationBottomSheet?=null

    private var item: Course? = null

    /**
     * True while a register or enrol request is outstanding; updateViews combines it into the
     * button's enabled state.
     */
    private var registering = false

    // Used to set values to views once the item has been fetched
    private fun updateViews() {
        // Before any course is loaded, or after the query empties, nothing is redrawn and the
        // views keep their previous content.
        val item = this.item ?: return

        titleTextView.text = item.name

        Picasso.get().load(item.thumbnailUrl).fit().centerCrop().into(headingImageView)

        // Needs the fragment to be attached, since context!! throws otherwise.
        val markwon = io.noties.markwon.Markwon.create(context!!)

        item.getDescription()?.let { markwon.setMarkdown(descriptionTextView, it) }

        // Keeps sessions that end after now, or whose status is attended or attending, newest
        // start first. For example, a session that ended yesterday is still listed if its status
        // is attending, and is dropped if it has any other status.
        val sessions: List<TrainingEvent>? =
                item.getSessions()?.where()?.
                        greaterThan("endDate", Date())?.
                        or()?.equalTo("status", TrainingEvent.COMPANION.attendedStatus)?.
                        or()?.equalTo("status", TrainingEvent.COMPANION.attendingStatus)?.
                        sort("startDate", Sort.DESCENDING)?.
                        findAll()?.toList()

        // A new adapter is built on every redraw; a course with no sessions gets an empty list.
        sessionsAdapter = SessionAdapter(this, sessions?: ArrayList())
        itemsRecyclerView.adapter = sessionsAdapter

        val enrolmentStatus = item.enrolmentStatus

        // A pending course shows a disabled button with no click action, whatever the sign-in
        // state.
        if (enrolmentStatus.equals(Course.ENROLMENT_PENDING_ADMIN_APPROVAL)) {

            registerInterestButton.isEnabled = false;
            registerInterestButton.setText(StringIds.pendingApproval)
            registerInterestButton.setBackgroundColor((activity as HomeActivity).resources.getColor(ColorIds.pendingButtonBackground))
            registerInterestButton.setTextColor(Color.BLACK)
            registerInterestButton.setOnClickListener(null)

        } else {
            val application = activity?.application as MilerenApplication

            // Otherwise the button is enabled only for a signed-in user.
            registerInterestButton.isEnabled = application.getUserProfileService().isSignedIn
            registerInterestButton.setText(StringIds.registerInterest)
            registerInterestButton.setOnClickListener { registerInterest() }
        }

        val baseActivity = activity as BaseActivity
        // Applied after both branches: for example, a signed-in user with a request in flight
        // still sees a disabled button.
        registerInterestButton.isEnabled = registerInterestButton.isEnabled && !registering
        baseActivity.translateView(registerInterestButton)
    }

    private fun registerInterest() {

        // Setting the flag and redrawing first disables the button, so repeated taps cannot send a
        // second request while one is pending.
        registering = true
        updateViews()

        val application = (activity as BaseActivity).milerenApplication
        val papiService = PapiEndpointService(application)

        // item?.id!! throws if no course has been loaded.
        papiService.registerEventInterest(application.getUserProfileService().getUserUID(), item?.id!!, object : Callback<Void> {

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // No redraw happens here, so the button stays disabled until updateViews runs
                // again, for example from the query's change listener.
                registering = false
                application.getCatalogueService().syncCatalogue(null)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // On failure the flag is cleared and the view is redrawn at once, which enables
                // the button again.
                registering = false
                updateViews()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        attachmentSheet=NotificationBottomSheet()
        titleTextView = view.findViewById(IdResources.title_txt)
        headingImageView = view.findViewById(IdResources.expandedImage)
        descriptionTextView = view.findViewById(IdResources.description_txt)
        registerInterestButton = view.findViewById(IdResources.registerInterestButton)
        itemsRecyclerView = view.findViewById(IdResources.sessions_list)
        itemsRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        itemsRecyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        view.findViewById<Toolbar>(IdResources.toolbar).setNavigationOnClickListener { activity!!.onBackPressed() }

        val realmStore = (activity as BaseActivity).realmDB
        // The caller must supply this argument as a String; a missing bundle or argument throws.
        val itemId = arguments!!.getSerializable("catalogueItemId") as String

        itemQuery = realmStore!!.findCatalogueItemsAsync(itemId)
        // Read at once with the synchronous lookup, as the async query has not loaded yet, so item
        // is set before loadAttachments needs item!!.id. An unknown id throws here instead of
        // leaving item null.
        item = realmStore.getCatalogueItem(itemId)
        // Each change replaces the item with the first result, or null if there is none, and then
        // redraws.
        itemQuery.addChangeListener { items, _ ->

            item = items.getOrNull(0)
            updateViews()
        }

        // Runs after item has been set by the synchronous lookup above, because it dereferences
        // item!!.id.
        loadAttachments()
    }
    fun getAttachmentSheet():NotificationBottomSheet?{
        return attachmentSheet
    }


    fun loadAttachments() {
        val application= (activity as HomeActivity).milerenApplication
        val papiService = PapiEndpointService(application)
        // The sheet is given both the list and the course id so it can show the attachments for
        // this course.
        papiService.getAttachments(item!!.id,callback=object : Callback<List<AppInfo>> {
            override fun onResponse(
                call: Call<List<AppInfo>>,
                response: Response<List<AppInfo>>
            ) {
                // The response can arrive after the view is gone; it is then ignored, so
                // requireView below cannot throw.
                view ?: return
                if(response.isSuccessful){
                    // Assumes a successful response always has a body.
                    val attachmentList= response.body()!!
                    // An empty list leaves the attachment button as the layout defines it.
                    if(attachmentList.isNotEmpty()){
                        requireView().findViewById<TextView>(IdResources.attachment_btn).visibility=View.VISIBLE
                        // Worked examples: 3 items give "3 attachments" and 1 item gives "1
                        // attachment".
                        val attachmentText=if(attachmentList.size>1){
                            "${attachmentList.size} attachments"
                        }else{
                            "${attachmentList.size} attachment"
                        }
                        requireView().findViewById<TextView>(IdResources.attachment_btn).text=attachmentText
                        attachmentSheet!!.setNotifications(attachmentList,item!!.id)
                        requireView().findViewById<TextView>(IdResources.attachment_btn).setOnClickListener {
                            attachmentSheet!!.show((activity as BaseActivity).supportFragmentManager,"ModalBottomSheet")
                        }
                    }

                }else{
                    // INVISIBLE hides the button but keeps its space in the layout.
                    requireView().findViewById<TextView>(IdResources.attachment_btn).visibility=View.INVISIBLE
                }

            }

            override fun onFailure(call: Call<List<AppInfo>>, t: Throwable) {
                view ?: return
                requireView().findViewById<TextView>(IdResources.attachment_btn).visibility=View.INVISIBLE
            }
        })
    }

    /**
     * Called with the id of a tapped session; it returns silently whenever the action is not
     * allowed.
     */
    fun showSessionActions(sessionId: String) {
        val item = this.item ?: return
        // The session must belong to the current course, otherwise nothing happens.
        val session = item.getSessions()?.where()?.equalTo("id", sessionId)?.findFirst() ?: return

        val application = activity?.application as MilerenApplication

        // Checks in order: signed in, the course allows self-enrolment, the session is neither
        // attended nor not-attended, has seats left, and its start date and enrolment deadline are
        // still ahead. An attending session must also not be past its cancellation deadline.
        if (!application.getUserProfileService().isSignedIn()) {
            return
        } else if (item.getEnrolmentMode() == Course.ENROLMENT_WITHOUT_SELF_ENROLLMENT) {
            return;
        } else if ((session.status == TrainingEvent.COMPANION.attendedStatus) || (session.status == TrainingEvent.COMPANION.notAttendedStatus) ||
            (session.availableSeats == 0)
            || (session.startDate!!.before(Date())) || (session.enrolmentDeadline!!.before(Date())))
        {
            return;
        } else if((session.status == TrainingEvent.COMPANION.attendingStatus) && (session.cancellationDeadline!!.before(Date()))) {
            return;
        }

        // Toggles the enrolment state: a not-enrolled session offers to enrol, and any other
        // enrolment value offers to unenrol.
        val actionKey = if (session.enrolment == Course.ENROLMENT_NOT_ENROLLED) Course.ENROLMENT_ENROLLED else Course.ENROLMENT_NOT_ENROLLED

        val dialog = EnrolActionDialogFragment()
        val bundle = Bundle()
        bundle.putString("sessionId", sessionId)
        bundle.putString("actionKey", actionKey)
        // The message and the button label are chosen to match the same action key.
        bundle.putString("message",
            context?.
                    getString(if (actionKey == Course.ENROLMENT_ENROLLED) StringIds.enrolMessage else StringIds.unenrolMessage))
        bundle.putString("positiveAction",
            context?.
                    getString(if (actionKey == Course.ENROLMENT_ENROLLED) StringIds.enrolAction else StringIds.unenrolAction))

        dialog.setArguments(bundle)

        // Shown as a child, so the dialog's parentFragment (this) receives onEnrolAction.
        dialog.show(childFragmentManager, "EnrolActionDialogFragment")
    }

    /**
     * Called by the dialog with the session id and action key built in showSessionActions.
     */
    override fun onEnrolAction(sessionId: String, action: String) {
        val item = this.item ?: return
        // Returns without sending a request if the session no longer belongs to the current
        // course.
        val session = item.getSessions()?.where()?.equalTo("id", sessionId)?.findFirst() ?: return

        registering = true
        updateViews()

        val application = (activity as BaseActivity).milerenApplication
        val papiService = PapiEndpointService(application)

        // Uses the same flag and redraw pattern as registerInterest: disabled while pending, a
        // catalogue sync on success, and the button enabled again on failure.
        papiService.updateSessionEnrolment(application.getUserProfileService().getUserUID(), sessionId, action, object : Callback<Void> {

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                registering = false
                application.getCatalogueService().syncCatalogue(null)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                registering = false
                updateViews()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.eventItem, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the Realm listener so later changes do not call updateViews on views that have
        // been destroyed.
        itemQuery.removeAllChangeListeners()
    }
}
