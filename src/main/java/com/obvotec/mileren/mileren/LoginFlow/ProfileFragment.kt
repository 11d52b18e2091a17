/*
 * Shows the signed-in user's profile: a header with name, email and avatar, above a list of
 * registration fields drawn from the application's field definition. onViewCreated calls
 * refreshFields, which copies and filters that definition, loads the avatar and calls
 * populateHeader, which reads the stored profile and rebuilds the adapter. A swipe refresh empties
 * the list, fetches the profile from the server, saves it and then fetches the field definition.
 * Every failure or late response falls back to refreshFields, which redraws from stored data.
 * onResume redraws the header and may open the editor itself or offer a catalogue sync.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.MilerenService.CatalogueService
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.LoginFlow.Register.Field
import com.obvotec.mileren.mileren.LoginFlow.Register.FieldDefinition
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.obvotec.mileren.mileren.download.DebugLog
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.RealmChangeListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment() {
    /**
     * Replaced by a new adapter on every setupRecyclerView call, so it always shows the latest
     * userProfile and registerFields list.
     */
    lateinit var adaptor: ProfileFieldAdapter

    lateinit var nameText: TextView
    lateinit var emailText: TextView

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * This screen's filtered and renamed copy of the application's definition, null until the
     * first refreshFields; only this class can replace it.
     */
    var registerFields: Field? = null
        private set
    /**
     * Set only by populateHeader while signed in; reading it earlier, as the edit button does,
     * throws.
     */
    lateinit var userProfile: UserProfile
    /**
     * Counts avatar taps for the life of this fragment; the shown code only ever increments it.
     */
    var clickCount = 0

    private val fieldCache = mutableMapOf<UserProfile, FieldDefinition>()

    /**
     * Set in onViewCreated from the arguments and used up by the next onResume, so the editor
     * opens only once the view is ready.
     */
    private var pendingEdit = false

    /**
     * Picasso holds its target weakly, so the avatar's target is kept here until it loads.
     */
    private var avatarTarget: Target? = null

    override fun onResume() {
        super.onResume()
        populateHeader()

        // Removing the argument stops onViewCreated from setting the flag again when the view is
        // rebuilt after returning from the editor, which would otherwise reopen it.
        if (pendingEdit) {
            arguments!!.remove(ARG_GOTO_EDIT)
            pendingEdit = false
            // Goes through the same listener as a real tap, so it navigates only when the profile
            // is editable; otherwise no listener is set and nothing happens.
            requireView().findViewById<ImageButton>(IdResources.edit_btn).callOnClick()
        }

        // A resume after the activity was marked ready (a saved profile edit) asks it to refresh
        // and offers a catalogue refresh; clearing the flag stops a repeat on the next resume.
        val baseActivity = activity as BaseActivity
        if (baseActivity.ready) {
            baseActivity.homeController.refreshUserProfile(Unit)
            showRefreshDialog()
            baseActivity.ready = false
        }

    }



    /**
     * Does nothing unless the fragment's context is a HomeActivity; the dialog only records the
     * user's choice on that activity and may start a sync.
     */
    fun showRefreshDialog() {

        if(context is HomeActivity) {

            val homeActivity = context as HomeActivity

            val alertDialog = AlertDialog.Builder(homeActivity)

            alertDialog.run {
                setTitle("Profile Updated")
                setMessage("We have updated your profile, you may need to refresh your catalogue. Would you like to refresh now?")
                // The choice is recorded before the sync starts, so the activity knows a refresh
                // was asked for even while the sync is still running.
                setPositiveButton("Refresh") {
                    di,i -> homeActivity.setRefreshRequested(true)
                    refreshCatalogue()
                }

                setNegativeButton("Cancel ", RefreshCancelListener(homeActivity))

                // Runs whenever the dialog closes, after either button or a back press.
                setOnDismissListener(DialogDismissListener(homeActivity))
            }


            val dialog = alertDialog.create()
            dialog.show()
        }

    }


    /**
     * Holds only the activity, not the fragment.
     */
    private class RefreshCancelListener(private val homeActivity: HomeActivity): DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            homeActivity.setRefreshRequested(false)
        }

    }

    private class DialogDismissListener(private val homeActivity: HomeActivity): DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            if(homeActivity.ready) {
                homeActivity.refreshIfSignedOut(true)
            }
        }
    }



    /**
     * Order matters here: the header views and swipe layout must be bound before refreshFields,
     * because it ends in populateHeader and setupRecyclerView, which use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(IdResources.profile_fields)

        nameText = view.findViewById(IdResources.name_txt)
        emailText = view.findViewById(IdResources.email_txt)
        swipeRefreshLayout = requireView().findViewById(IdResources.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        refreshFields()

        requireView().findViewById<Toolbar>(IdResources.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // The editor gets the profile and this screen's filtered field copy as Serializable
        // arguments.
        if ((activity as BaseActivity).isProfileEditable) {
            requireView().findViewById<ImageButton>(IdResources.edit_btn).setOnClickListener {
                Log.i("ProfileFragment", "onRefresh called from SwipeRefreshLayout")

                val bundle = Bundle()

                bundle.putSerializable("userProfile", userProfile)

                bundle.putSerializable("fields", registerFields)

                findNavController().navigate(IdResources.action_edit_profile, bundle)
            }
        } else {
            requireView().findViewById<ImageButton>(IdResources.edit_btn).visibility =
                View.INVISIBLE
        }

        // Only the presence of the key counts; its value is never read.
        if (arguments != null && arguments!!.containsKey(ARG_GOTO_EDIT)) {
            pendingEdit = true
        }



    }

    /**
     * A single shared listener that logs each change Realm reports on the stored profile.
     */
    private object ChangeLogListener : RealmChangeListener<UserProfile> {
        override fun onChange(userProfile: UserProfile) {
            Log.v("CHANGE", "CHANGED")
        }
    }

    /**
     * The image is set only inside the Palette callback, so it appears once palette generation has
     * finished; the prepare and failure callbacks leave the view unchanged.
     */
    private class AvatarLoadCallback(private val circleImageView: CircleImageView) : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            Palette.from(bitmap!!).generate { palette ->
                val colour = palette?.run { dominantSwatch }
                circleImageView.setImageBitmap(bitmap)
            }
        }
    }

    fun onRefresh() {
        Log.i("ProfileFragment", "onRefresh called from SwipeRefreshLayout")

        // Both caches are emptied before the network fetch, so an empty list shows until
        // the fetch ends. registerFields must already be set by refreshFields, or this
        // throws.
        fieldCache.clear()
        // This clears this screen's copy, which the current adapter shows; the application's
        // registerFields keeps its fields, and a failed fetch shows them again.
        registerFields!!.fields.clear()

        fetchUserProfile()
    }

    /**
     * Builds a fresh adapter over the current profile and field list. Turning off the spinner here
     * is how a successful refresh ends, whether it comes from fetchFields or from refreshFields
     * through populateHeader.
     */
    fun setupRecyclerView() {

        // Layout manager and divider decoration
        val layoutManager = LinearLayoutManager(context)

        val itemDecoration = DividerItemDecoration(
            requireView().findViewById<RecyclerView>(IdResources.profile_fields).context,
            layoutManager.orientation
        )
        requireView().findViewById<RecyclerView>(IdResources.profile_fields).addItemDecoration(itemDecoration)
        // Set adapter and layout manager
        adaptor = ProfileFieldAdapter(
            activity as BaseActivity,
            userProfile,
            registerFields!!.fields
        )

        requireView().findViewById<RecyclerView>(IdResources.profile_fields).adapter = adaptor
        requireView().findViewById<RecyclerView>(IdResources.profile_fields).layoutManager = layoutManager

        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Only a successful sync shows a toast; a failure is silent.
     */
    fun refreshCatalogue() {
        (requireActivity().application as MilerenApplication).catalogueService.syncCatalogue(object :
            CatalogueService.SyncListener {
            override fun onSyncResult(success: Boolean) {
                if (success) {
                    Toast.makeText(context, "Refresh complete", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When signed out it returns at once, leaving the name, email, adapter and userProfile as they
     * were.
     */
    fun populateHeader() {
        val activity = requireActivity()
        val milerenApplication = activity.application as MilerenApplication

        if (!milerenApplication.userProfileService.isSignedIn) {
            return
        }

        userProfile = (activity as BaseActivity).loadUserProfile()!!
        userProfile.addChangeListener(ChangeLogListener)
        setupRecyclerView()

        // For example, a forname of "Ann" and a surname of "Lee" give "Ann Lee".
        val name = StringBuilder()
            .append(userProfile.forname).append(" ")
            .append(userProfile.surname)
            .toString()
        val email = userProfile.email

        nameText.text = name
        emailText.text = email
    }

    /**
     * Runs the profile request and then, on success, the field request one after the other, so
     * fields are always fetched after the new profile has been saved.
     */
    fun fetchUserProfile() {

        val milerenApplication = requireActivity().application as MilerenApplication

        if (!milerenApplication.userProfileService.isSignedIn) {
            return
        }

        // A new endpoint service is built for each request.
        val papiEndpoint = PapiEndpointService(milerenApplication)
        val username = milerenApplication.userProfileService.username

        papiEndpoint
            .getUserInfo(
                username,
                object : Callback<UserProfile> {
                    override fun onResponse(
                        call: Call<UserProfile>,
                        response: Response<UserProfile>
                    ) {
                        // A failed HTTP response rebuilds the list from the stored fields, which
                        // also stops the spinner.
                        if (response.isSuccessful) {
                            // A successful response is expected to carry a body; an empty one
                            // throws here.
                            milerenApplication.userProfileService
                                .saveUserProfileInfo(response.body()!!)
                            // The response can arrive after the view is gone, and fetchFields and
                            // refreshFields need the view or activity, so both are skipped then.
                            if (view != null) fetchFields()
                        } else if (view != null) {
                            refreshFields()
                        }
                    }

                    override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                        DebugLog.getInstance()
                            .logDebug(
                                "HomeActivityController",
                                "Failed to fetch user information " + username
                            )
                        if (view != null) refreshFields()
                    }
                })
    }

    /**
     * Fetches the field definition from the server and redraws from it; any failure redraws from
     * the definition already held by the application.
     */
    fun fetchFields() {
        val milerenApplication =
            requireActivity().application as MilerenApplication

        PapiEndpointService(milerenApplication).fetchRegisterFields(object : Callback<Field> {
            override fun onResponse(call: Call<Field>, response: Response<Field>) {
                // The screen may have been left while the request ran
                view ?: return
                if (response.isSuccessful) {

                    // The new definition replaces the application-wide copy, which refreshFields
                    // then copies, filters and renames.
                    milerenApplication.registerFields = response.body()!!
                    refreshFields()
                    // Rebuilds the adapter again after refreshFields, so the list uses the list
                    // object built from the new definition.
                    setupRecyclerView()
                } else {
                    refreshFields()
                }
            }

            override fun onFailure(call: Call<Field>, t: Throwable) {
                call.toString()
                if (view != null) refreshFields()
            }
        })
    }

    /**
     * Rebuilds this screen's fields from the application's definition, then reloads the avatar and
     * header. It needs a view and a non-null application definition, or it throws.
     */
    fun refreshFields() {

        val milerenApplication =
            requireActivity().application as MilerenApplication

        // A copy of the application's list, so that onRefresh empties only this screen's fields
        registerFields = Field().apply { fields = ArrayList(milerenApplication.registerFields!!.fields) }
        // Admin-only fields are removed from this copy; the application's list keeps them.
        registerFields!!.fields.removeAll { it.isAdminOnly }

        // Map directory attribute names to the profile's property names
        for (field in registerFields!!.fields) {
            // For example, a field named "sn" becomes "surname"; names not listed keep their
            // value.
            when(field.name) {
                "cn" -> field.name = "name"
                "sn" -> field.name = "surname"
                "givenName" -> field.name = "forename"
            }
        }


        // The avatar is requested before populateHeader rebuilds the list and stops the spinner.
        loadAvatar(requireView())
        populateHeader()
    }

    /**
     * Wires the hidden tap handler and starts an asynchronous avatar download for the stored
     * user's email.
     */
    fun loadAvatar(view: View) {
        val headerView =
            view.findViewById<View>(IdResources.header_view)

        val circleImageView = view.findViewById<CircleImageView>(IdResources.profile_image)

        // Tapping the avatar more than five times copies the push token to the clipboard
        circleImageView.setOnClickListener {

            clickCount += 1

            // Taps one to five do nothing; the sixth and every later tap copy the token again.
            if (clickCount > 5) {

                // The context must be a BaseActivity here, or the cast throws.
                val context = context as BaseActivity
                var application = context.milerenApplication

                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var clip: ClipData = ClipData.newPlainText(
                    "simple text",
                    application.fcmToken
                )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    requireContext(),
                    "Firebase to clipboard",
                    Toast.LENGTH_LONG
                ).show()
            }

        }

        val milerenApplication =
            requireActivity().application as MilerenApplication

        val avatarLoader = AvatarLoader()
        val userProfile = milerenApplication.userProfileService.getUserProfileFromRealm()
        // The requested size is the view's current height in pixels, passed with the stored email;
        // the profile must exist in Realm, or this throws.
        val url =
            avatarLoader.getAvatarUrl(userProfile!!.email, circleImageView.height)
        // Storing the new target replaces any earlier one, which lets the earlier one be collected
        // even if it is still loading.
        Picasso.get().load(url).into(AvatarLoadCallback(circleImageView).also { avatarTarget = it })
    }

    companion object {
        /**
         * Argument key that makes the screen open the profile editor as soon as it resumes.
         */
        const val ARG_GOTO_EDIT = "go_to_edit"
    }
}
