/*
 * Drives the home screen's actions for a host activity. It refreshes the signed-in user's profile
 * and then checks it against the register fields, showing a dialog that leads to profile editing
 * when required data is missing. Content items are routed by type and friendly type to in-app
 * screens, external viewers, the Tincan content activity (offline from local files or online
 * through a requested URL) or a download screen. Action URIs are dispatched by scheme, and some
 * schemes are refused to users who are not signed in. A nested background task downloads a file
 * into the content directory and hands it to openFile, which shares it through the FileProvider.
 */
package com.obvotec.mileren.mileren.HomeActivity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.ChatBotActivity
import com.obvotec.mileren.mileren.CustomUi.PDFViewer
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewModel
import com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment.SeeAllFragment
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.ImageFragment
import com.obvotec.mileren.mileren.LearnerPortalActivity
import com.obvotec.mileren.mileren.LoginFlow.Register.Field
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.CloudContent.ContentUrlService
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.Tincan.TincanContentActivity
import com.obvotec.mileren.mileren.course.Announcement
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.DebugLog
import com.obvotec.mileren.mileren.download.DeleteFileTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.net.URL

/**
 * The host activity is the only state; the application object, services, NavController and file
 * directories are all looked up through it on each call. All navigation uses the home_nav_fragment
 * host, so that fragment must be in the activity's layout.
 */
class HomeActivityController (private val homeActivity: BaseActivity) : Serializable {
    // Download all user related information to activate the mileren app
    fun refreshUserProfile(function: Unit) {

        // A guest triggers no request at all, so nothing is saved or checked for them.
        val app = homeActivity.application as MilerenApplication

        if (app.userProfileService.isSignedIn()) {
            val endpointService = PapiEndpointService(homeActivity.milerenApplication)
            val username = (homeActivity.application as MilerenApplication).userProfileService.username
            // The call is asynchronous. Inside the callback, the profile is saved before the field
            // check runs, because checkProfileFields reads the stored profile rather than this
            // response.
            endpointService.getUserInfo(username, object : Callback<UserProfile> {
                override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {

                    // A non-2xx response is dropped without a log: there is no save, no FCM
                    // registration and no field check.
                    if (response.isSuccessful) {
                        // If a successful response, save the user profile information.

                        (homeActivity.application as MilerenApplication).userProfileService.saveUserProfileInfo(response.body()!!)
                        // Once user profile is done, lets enable FCM
                        homeActivity.registerFcmToken(response.body()!!, homeActivity)

                        // Check the required profile fields
                        checkProfileFields()
                    }
                }

                // A network failure is only logged with the username. No retry is made, and the
                // previously stored profile stays in place.
                override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                    DebugLog.getInstance().logDebug(
                        "HomeActivityController",
                        "Failed to fetch user information " + username
                    )
                }
            })
        }
    }

    /**
     * Fetches the register field definitions, stores them on the application object, and then
     * validates the stored profile against them. The dialog appears only when the request
     * succeeds, a stored profile exists and that profile fails the check.
     */
    fun checkProfileFields(){

        val app = homeActivity.application as MilerenApplication

        PapiEndpointService(app).fetchRegisterFields(object : Callback<Field> {
            override fun onResponse(call: Call<Field>, response: Response<Field>) {
                if (response.isSuccessful){
                    // The fields are stored even when no profile is stored, so later screens can
                    // still read them.
                    app.setRegisterFields(response.body()!!)
                    var userProfile = app.userProfileService.userProfileFromRealm

                    if (userProfile != null){
                        val isValid = userProfile.checkuserIsValid(response.body()!!.fields)

                        if (!isValid){
                            showMissingInfoDialog()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Field>, t: Throwable) {
                call.toString()
            }

        })

    }

    /**
     * Takes the first config item whose source is "static", then the first of its stored items
     * with ref "focus". The result is null if either is absent, while a null applicationConfig
     * throws because of the !! assertion.
     */
    fun getFocusItem() : Announcement? {
        val app = homeActivity.application as MilerenApplication
        val item = app.applicationConfig!!.items?.firstOrNull {it.source == "static"}
        return item?.getStoredItems()?.firstOrNull{it.ref == "focus"};
    }

    fun getProfile(): UserProfile? = homeActivity.milerenApplication.userProfile
    /**
     * The ViewModel is scoped to the activity, so every fragment that obtains HomeViewModel from
     * this activity shares the instance being refreshed.
     */
    fun loadHome() = ViewModelProviders.of(homeActivity).get(HomeViewModel::class.java).refresh()

    /**
     * Used by DownloadTask and the dialog's button handler to reach the activity.
     */
    fun getHomeActivity() : BaseActivity {
        return homeActivity
    }

    /**
     * The argument keys come from SeeAllFragment itself, so the sender and the receiver agree on
     * them.
     */
    fun openSeeAll(search: String, type: Int) {
        val navController = Navigation.findNavController(homeActivity, R.id.home_nav_fragment);
        var bundle = Bundle();
        bundle.putInt(SeeAllFragment.getArgSearchType(), type)
        bundle.putString(SeeAllFragment.getArgQuery(), search)
        navController.navigate(R.id.nav_see_all, bundle)
    }

    // Same as openItem, but without checks if a course is already downloaded.
    // It will always try to open the last downloaded version that is available locally
    fun openItemFile(item: Course) {
        // openFile first matches this path against the direct children of filesDir/content.
        openFile(item.getContentFilePath(homeActivity))
    }
    /**
     * Decides how to open a catalogue item. With checkVersion, a stored download record whose
     * count is below the item's content version marks the local copy stale. Deletion of the item's
     * directory is then queued and the item is treated as not downloaded. Example: a record count
     * of 2 and a content version of 3 give 2 < 3, so isDownloaded becomes false even while the
     * file still exists.
     */
    fun openItem(item: Course, checkVersion: Boolean) {
        // Downloaded means only that the item's content file path exists on disk. The version
        // check below can override this.
        var isDownloaded = File(item.getContentFilePath(homeActivity)).exists();

        if (checkVersion) {
            // check whether the version of the content is still up-to-date
            val app = homeActivity.application as MilerenApplication
            val record = app.getRealmStore().getDownload(item.id)
            // Without a stored record there is nothing to compare, so the on-disk result stands.
            if (record != null) {
                // if the stored record is not up to date
                if (record.getCount() < item.getContentVersion()) {
                    // delete the folder
                    DeleteFileTask(this.homeActivity.applicationContext).execute(
                        item.getContentDirectory(
                            this.homeActivity.applicationContext
                        ), item
                    )
                    // set that item is not downloaded
                    isDownloaded = false;
                }
            }
        }

        // Navigate to items
        val navController = Navigation.findNavController(homeActivity, R.id.home_nav_fragment);
        var bundle = Bundle();
        bundle.putString("catalogueItemId", item.primaryKey)
        // The type is lowercased before matching, and a null type throws. Any type that matches no
        // branch does nothing.
        when (item.type!!.toLowerCase()) {
            "file" ->
            {
                // Audio and video are routed by launch path. A path containing package.zip is
                // packaged, trackable content and is launched as Tincan content; any other path
                // goes to the media screen. Either way, the download check below is skipped for
                // them.
                if (item.friendlyType == "Audio" || item.friendlyType == "Video") {
                    if (    !item.getResolvedLaunchPath()!!.contains("package.zip") ) {
                        navigateToItem(item, false)
                        return
                    }
                    else {
                        // allow for trackable embedded video
                        launchTincanContent(item, isDownloaded)
                        return
                    }
                }
                // Any other file type that is missing on disk is queued for download and the
                // download screen is shown with the item's key. A file already on disk is opened
                // directly through navigateToItem.
                if (!isDownloaded) {
                    //make sure catalogue item fetch again
                    homeActivity.milerenApplication.getDownloadManager()
                        .addDownloadTask(item, true)
                    navController.navigate(R.id.nav_item_download, bundle)
                } else {
                    navigateToItem(item, false)
                }

                return
            }
            // A link is marked completed as soon as the view intent is started.
            Course.LINK_TYPE -> {
                val weburl = Uri.parse(item.linkText)
                val intent = Intent(Intent.ACTION_VIEW, weburl)
                item.sendCompletedStatement(homeActivity.milerenApplication)
                homeActivity.startActivity(intent)
            }
            // Tincan and SCORM share one launcher, which chooses between the offline and online
            // modes itself.
            Course.TINCAN_TYPE,
            Course.SCORM_TYPE -> launchTincanContent(item, isDownloaded)
            else -> {
            }
        }
    }

    /**
     * Launches packaged content in TincanContentActivity. A downloaded item that is not a video
     * runs offline from its local content directory. Any other item is requested online, but only
     * while the network is connected; when offline without a usable local copy, nothing happens.
     * Both paths send an experienced statement before the activity starts.
     */
    fun launchTincanContent(item: Course, isDownloaded: Boolean) {
        // A video always takes the online path, even when a local copy exists.
        if (isDownloaded && item.friendlyType != "Video"){
            // Item is downloaded, launch it from the local content directory
            item.sendExperiencedStatement(homeActivity.milerenApplication)
            val intent = Intent(homeActivity, TincanContentActivity::class.java);
            intent.putExtra("ITEMID", item.id);
            intent.putExtra("STARTURL", item.getContentDirectory(homeActivity.applicationContext));
            intent.putExtra("LAUNCH_MODE", "offline")
            homeActivity.startActivity(intent);
        }else{
            // If possible try to open the content in online mode
            if(homeActivity.isNetworkConnected ){
                ContentUrlService(
                    homeActivity.milerenApplication
                ).requestDownloadUrl(item, object : DownloadCallback {
                    override fun onLaunchUrlReady(
                        name: String,
                        url: String,
                        requestResponse: ContentRequestResponse
                    ) {
                        TODO("Not yet implemented")
                    }

                    // The start URL comes from the service response for this item. The extras
                    // match the offline launch except for STARTURL and LAUNCH_MODE.
                    override fun onItemReady(
                        item: Course,
                        requestResponse: ContentRequestResponse
                    ) {
                        val url = requestResponse.getCourseUrl(item)

                        item.sendExperiencedStatement(homeActivity.milerenApplication)
                        val intent =
                            Intent(homeActivity, TincanContentActivity::class.java)
                        intent.putExtra("ITEMID", item.id)
                        intent.putExtra("STARTURL", url)
                        intent.putExtra("LAUNCH_MODE", "online")
                        homeActivity.startActivity(intent)
                    }
                }, false)
            }
        }
    }

    /**
     * Opens a file in an external viewer. It first looks for an exact absolute-path match among
     * the direct children of filesDir/content, and shares a match through the
     * packageName.fileprovider authority. If there is no match, the given path is shared directly.
     * The activity result is set to CANCELED first and replaced with OK plus the view intent only
     * once a URI is ready. Read access to the URI is granted through the intent flag.
     */
    fun openFile(path: String) {
        var selectedUri: Uri? = null
        var type: String?
        val intent = Intent(homeActivity.packageName + ".ACTION_RETURN_FILE")
        val fileLocation = File(
            homeActivity.filesDir,
            "content"
        )
        val contentFiles = fileLocation.listFiles()
        homeActivity.setResult(Activity.RESULT_CANCELED, null)
        var contentFile: File? = null
        // The loop keeps scanning after a hit; because absolute paths are unique, at most one
        // child can match.
        for (x in contentFiles.indices) {
            if (path == contentFiles[x].getAbsolutePath()) {
                contentFile = File(contentFiles[x].getAbsolutePath())
            }
        }
        if (contentFile != null) {
            try {
                selectedUri = FileProvider.getUriForFile(
                    homeActivity,
                    homeActivity.packageName + ".fileprovider",
                    contentFile
                )
            } catch (e: IllegalArgumentException) {
                // The FileProvider could not map the file, so selectedUri stays null and the else
                // branch below runs.
                Log.e(
                    "File Selector",
                    "The selected file can't be shared: $contentFile"
                )
            }
        }
        if (selectedUri != null) {
            try {
                // The MIME type is resolved for the FileProvider URI, and it decides which viewer
                // apps can handle the intent.
                type = homeActivity.contentResolver.getType(selectedUri)
                intent.setDataAndType(selectedUri, type)
                intent.action = Intent.ACTION_VIEW
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                homeActivity.setResult(Activity.RESULT_OK, intent)
                homeActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        } else {
            // Reached when the path is not a direct child of the content directory, or when
            // sharing it above failed. In this branch, a missing viewer is reported with a toast.
            val file = File(path)
            selectedUri = FileProvider.getUriForFile(
                homeActivity,
                homeActivity.packageName + ".fileprovider",
                file
            )
            try {
                type = homeActivity.contentResolver.getType(selectedUri)
                intent.setDataAndType(selectedUri, type)
                intent.action = Intent.ACTION_VIEW
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                homeActivity.setResult(Activity.RESULT_OK, intent)
                homeActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    homeActivity,
                    "No application installed to open this file type",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    /**
     * The task reads its first argument (path here) as the local file name under the content
     * directory, and its second argument (fileName here) as the URL to download.
     */
    fun downloadFile(fileName: String, path: String) {
        DownloadTask(this).execute(path, fileName)
    }

    /**
     * Dispatches an action URI by its scheme. A URI without a scheme, or with an unhandled scheme,
     * does nothing. The learner-portal, forum and chatbot schemes need a signed-in user and show a
     * toast otherwise; ce and link have no such check.
     */
    fun handleActionUri(actionUri: String)
    {
        val uri = Uri.parse(actionUri);
        // The NavController is looked up before the scheme is examined, so the nav host must exist
        // even for schemes that only start activities.
        val navController = Navigation.findNavController(homeActivity, R.id.home_nav_fragment);
        if (uri.scheme == null){
            return
        }else if (uri.scheme == "learner-portal"){
            val app = homeActivity.application as MilerenApplication
            // As for the forum, a guest has no profile to pass on
            if (!app.userProfileService.isSignedIn()){
                Toast.makeText(homeActivity, R.string.guest_mode_not_allowed, Toast.LENGTH_LONG).show()
                return;
            }
            // This is reached only after the signed-in check, so a stored profile is expected for
            // any signed-in user; if it is missing, the !! throws.
            val userProfile = app.userProfileService.userProfileFromRealm!!
            // Pass the portal location and the API details to the learner portal activity
            val intent = Intent(homeActivity, LearnerPortalActivity::class.java)
            // The "loc" query parameter is forwarded, along with the API key, host and username
            // the portal needs.
            intent.putExtra("loc", Uri.parse(uri.getQueryParameter("loc")).toString())
            // applicationScope must be set here, or the !! assertion throws.
            intent.putExtra("key", homeActivity.milerenApplication.applicationScope!!.apiKey)
            intent.putExtra("host", homeActivity.milerenApplication.applicationScope!!.host)
            intent.putExtra("user", userProfile.username)
            homeActivity.startActivity(intent)
        }else if (uri.scheme == "ce") {
            val id = uri.host!!

            val catalogueItem = homeActivity.milerenApplication.catalogueService.getCatalogueItem(id)

            if (catalogueItem != null)
                navigateToItem(catalogueItem, true)
        }else if (uri.scheme == "forum") {
            val app = homeActivity.application as MilerenApplication
            // Only show the forum view if the user is NOT a guest
            if (!app.userProfileService.isSignedIn()){
                Toast.makeText(homeActivity, R.string.guest_mode_not_allowed, Toast.LENGTH_LONG).show()
                return;
            }
            val bundle = Bundle()
            bundle.putString("uri", actionUri.toString())
            bundle.putString("secret", homeActivity.milerenApplication.applicationScope?.apiKey)
            navController.navigate(R.id.nav_forum, bundle)
        }
        else if (uri.scheme == "link") {
            // The target comes from the decoded loc query parameter, and it opens in whatever app
            // handles a view intent for it.
            val weburl = Uri.parse(uri.getQueryParameter("loc"))
            val intent = Intent(Intent.ACTION_VIEW, weburl)
            homeActivity.startActivity(intent)
        }else if (uri.scheme == "chatbot"){
            val app = homeActivity.application as MilerenApplication
            // As for the forum, a guest has no profile to pass on
            if (!app.userProfileService.isSignedIn()){
                Toast.makeText(homeActivity, R.string.guest_mode_not_allowed, Toast.LENGTH_LONG).show()
                return;
            }
            val userProfile = app.userProfileService.userProfileFromRealm!!
            var bundle = bundleOf("uri" to actionUri.toString(),
                "name" to userProfile.forname, "userid" to userProfile.username)

            val intent = Intent(homeActivity, ChatBotActivity::class.java)
            intent.putExtra("uid", userProfile.username)
            intent.putExtra("name", userProfile.forname)
            intent.putExtra("uri", actionUri)

            homeActivity.startActivity(intent)
        }
    }

    /**
     * Asks the user to complete the profile. The only button is OK, which opens the profile view
     * with go_to_edit set. Dismissing the dialog any other way leaves the profile as it is until
     * the next check.
     */
    fun showMissingInfoDialog() {
        // Create an alert dialog builder
        val builder = AlertDialog.Builder(homeActivity)

        // Set the dialog title
        builder.setTitle("Missing Information")

        // Set the dialog message
        builder.setMessage("You are missing some required profile information. Please provide the missing information now.")

        // Set the OK button text and its listener
        builder.setPositiveButton("OK") { _, _ ->
            // Move users straight to view_profile screen
            val navController = Navigation.findNavController(getHomeActivity(), R.id.home_nav_fragment)
            val bundle = Bundle()
            bundle.putBoolean("go_to_edit", true)  // Add flag to go straight to edit mode
            navController.navigate(R.id.view_profile, bundle)
        }

        // Create and show the dialog
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Picks the destination from the friendly type. Task, Event, Curriculum, Audio and Video each
     * have their own screen, except that a video whose launch path contains package.zip goes to
     * the catalogue item screen. Other types go to the catalogue item screen when isCatalogue is
     * true. Otherwise Image and PDF are marked completed and shown in the app, and any remaining
     * type is opened as an external file.
     */
    fun navigateToItem(item: Course, isCatalogue: Boolean) {
        // navigate to correct view
        val navController = Navigation.findNavController(homeActivity, R.id.home_nav_fragment)
        val bundle = Bundle()
        bundle.putString("catalogueItemId", item.primaryKey)

        when (item.friendlyType) {
            "Task" -> navController.navigate(R.id.nav_task, bundle)
            "Event" -> navController.navigate(R.id.nav_event, bundle)
            "Video" -> {
                navController.navigate(if(item.getResolvedLaunchPath()!!.contains("package.zip")) R.id.nav_catalogue_item else R.id.nav_video, bundle)
            }
            "Curriculum" -> navController.navigate(R.id.nav_curriculum, bundle)
            "Audio" -> navController.navigate(R.id.nav_audio, bundle)
            else -> {
                if (isCatalogue)
                    navController.navigate(R.id.nav_catalogue_item, bundle)
                else {
                    when (item.friendlyType) {
                        "Image" -> {
                            item.sendCompletedStatement(homeActivity.milerenApplication)
                            // This bundle shadows the outer one, so the image screen receives only
                            // the file path and not the catalogue item key.
                            val bundle = Bundle()
                            bundle.putString(
                                ImageFragment.getPathKey(),
                                item.getContentFilePath(homeActivity)
                            )
                            navController.navigate(R.id.nav_image, bundle)
                        }
                        "PDF" -> {
                            item.sendCompletedStatement(homeActivity.milerenApplication)

                            // PDFViewer receives the absolute file path and uses the item name as
                            // its title.
                            val fullPath = item.getContentFilePath(homeActivity)
                            val intent = Intent(homeActivity, PDFViewer::class.java)
                            intent.putExtra("FILE", fullPath)
                            intent.putExtra("TITLE", item.name)
                            homeActivity.startActivity(intent)
                        }

                        else -> openItemFile(item)
                    }
                }
            }
        }
    }

    /**
     * Downloads a URL into filesDir/content on a background thread, then opens the result on the
     * main thread. doInBackground records the local name in localPath, which onPostExecute reads
     * back; the task's result value is not used for this.
     */
    class DownloadTask(private val controller: HomeActivityController) : AsyncTask<String?, String?, String?>() {
        private var url: URL? = null
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * thread's writes visible to the main-thread callback.
         */
        private var localPath: String = ""

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Expects params[0] to be the local file name and params[1] to be the URL, both of which
         * are required.
         */
        override fun doInBackground(vararg params: String?): String? {
            var n: Int
            try {
                url = URL(params[1])
                localPath = params[0].toString()
                val path = controller.getHomeActivity().filesDir
                val folder = File(path, "content")
                // mkdir returns true only when it creates the folder, so this log marks the first
                // creation; an existing folder is kept.
                var dirCreated : Boolean = folder.mkdir()
                if (dirCreated) {
                    Log.v("Message", path.toString())
                }
                var filePath = getContentFilePath(controller.getHomeActivity()!!, localPath)
                // The name is resolved against the content directory and canonicalized. A name
                // such as ../x that would escape the folder is rejected before any file is created
                // or any connection is made.
                if (!isInContentDirectory(filePath)) {
                    Log.e("Error: ", "Invalid file name: $localPath")
                    return null
                }
                var localFile = File(filePath)
                localFile.createNewFile()
                // This first connection is used only to read the content length. The bytes
                // themselves come from the second stream opened by openStream.
                var connection = url!!.openConnection()
                connection.connect()
                val length = connection.contentLength
                val inputStream: InputStream = BufferedInputStream(
                    url!!.openStream(), 8192)
                // This writes to the same resolved path that passed the directory check above.
                val outputStream: OutputStream = FileOutputStream(getContentFilePath(controller.getHomeActivity()!!, localPath))
                val data = ByteArray(1024)
                var total = 0L
                // Progress is computed in Long, so total * 100 does not overflow an Int. Example:
                // with a length of 4096 and three 1024-byte reads, total is 3072 and the published
                // value is 3072 * 100 / 4096 = 75.
                while (inputStream.read(data).also { n = it } != -1) {
                    total += n.toLong()

                    // publishing the progress....
                    publishProgress("" + (total * 100 / length).toInt())
                    outputStream.write(data, 0, n)
                }

                // clearing all resources
                outputStream.flush()
                outputStream.close()
                inputStream.close()
            } catch (e: Exception) {
                Log.e("Error: ", e.message)
                // A failed or cut-off download is not opened; see onPostExecute.
                localPath = ""
            }
            // The result is always null; success or failure reaches onPostExecute through
            // localPath.
            return null
        }

        fun getContentDirectory(): String {
            val path = controller.getHomeActivity().filesDir
            val folder = File(path, "content")
            // The trailing slash lets getContentFilePath append a bare name: a.pdf becomes
            // <filesDir>/content/a.pdf.
            return folder.absolutePath + "/"
        }

        fun getContentFilePath(context: Context, fileName: String): String {
            return getContentDirectory() + fileName
        }

        /**
         * Compares canonical paths, so .. segments and symlinks are resolved first. Appending the
         * separator to the base means the target must lie strictly below the directory: the
         * directory itself and a sibling such as content2 both fail. An IOException counts as
         * outside.
         */
        private fun isInContentDirectory(filePath: String): Boolean {
            return try {
                val base = File(getContentDirectory()).canonicalPath
                val target = File(filePath).canonicalPath
                target.startsWith(base + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        override fun onPostExecute(result: String?) {
            // This repeats the path check, because localPath is "" when doInBackground failed,
            // whether before setting it or during the download. That resolves to the directory
            // itself, which the check rejects.
            val filePath = getContentFilePath(controller.getHomeActivity()!!, localPath)
            if (!isInContentDirectory(filePath)) {
                return
            }
            // openFile finds the downloaded file among the content directory's children and shares
            // it through the FileProvider.
            controller.openFile(filePath)
        }
    }
}
