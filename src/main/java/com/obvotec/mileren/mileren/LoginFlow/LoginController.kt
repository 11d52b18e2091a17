/*
 * Runs login, logout and post-login navigation for a BaseActivity. Password login goes through
 * login, then handleAuthResponse, then the signIn chain; SSO login fetches the user and then
 * enters signIn directly. Both chains share the signInResponse and userProfile fields: network
 * callbacks fill them, and completeLogin reads them, so completeLogin is only reached after both
 * earlier steps succeed. Most navigation helpers cast the activity to HomeActivity and send
 * arguments to fixed nav destinations. openUserFile chooses a viewer for a stored file by matching
 * substrings in its name.
 */
package com.obvotec.mileren.mileren.LoginFlow

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.core.os.bundleOf
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.MilerenService.CatalogueService
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.PDFViewer
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.HTMLActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.ManageStorage.ManageStorageActivity
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthCallBody
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthResponse
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthenticatorService
import com.obvotec.mileren.mileren.Service.AuthenticatorService.SignInResponse
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.Service.SSOService.Client
import com.obvotec.mileren.mileren.Service.SSOService.SSOUser
import com.obvotec.mileren.mileren.download.DebugLog
import com.obvotec.mileren.mileren.download.FileUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException

class LoginController(val activity: BaseActivity) {

    /**
     * Set in signIn's success callback, with userName replaced by the caller's untrimmed name.
     * completeLogin force-unwraps it for storage.
     */
    var signInResponse: SignInResponse? = null
    /**
     * Holds the body of getUserInfo, which can be null. completeLogin's userProfile!! then throws.
     */
    var userProfile: UserProfile? = null

    /**
     * The login chain is signIn, then fetchUserProfile, then completeLogin. Each step starts only
     * from the previous step's successful callback; an error status shows the login message, a
     * network failure its error. realmStore is cleared before any network call, so a failed sign-in still leaves it empty.
     */
    fun signIn(username: String?) {
        val milerenApplication = activity.milerenApplication
        //clear store before login
        milerenApplication.realmStore.clearAll()
        val authenticatorService = AuthenticatorService(milerenApplication)
        if (username != null) {
            // The service receives the trimmed name. A null username makes no call and shows no
            // message, yet the store has already been cleared.
            authenticatorService.signIn(username.trim(), object : Callback<SignInResponse> {
                override fun onResponse(call: Call<SignInResponse>, response: Response<SignInResponse>) {
                    if (response.isSuccessful) {
                        // A successful response with no body throws here.
                        val signInResponse = response.body()!!
                        signInResponse.userName = username
                        this@LoginController.signInResponse = signInResponse
                        this@LoginController.fetchUserProfile(username.trim(), signInResponse.userId)
                    } else {
                        this@LoginController.showMessage("")
                    }
                }

                override fun onFailure(call: Call<SignInResponse>, t: Throwable) {
                    this@LoginController.showMessage(t.toString())
                }
            })
        }
    }

    /**
     * Starts ManageStorageActivity on top of the current activity.
     */
    fun openManageStorage() {
            val intent = Intent(activity, ManageStorageActivity::class.java)
            activity.startActivity(intent)
        }

    /**
     * Does nothing if no login dialog is found, or if the fragment found isn't an
     * AuthLoginDialogFragment.
     */
    fun setLoginDialogLoading(value: Boolean) {
        val f = findFragmentByTag("login_dialog")
        if (f is AuthLoginDialogFragment) {
            f.setLoading(value)
        }
    }
    // A dialog shown under its tag, else the nav host's current screen (the login dialog is the
    // welcome destination).
    private fun findFragmentByTag(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)
        ?: activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
            ?.takeIf { tag == "login_dialog" && it is AuthLoginDialogFragment }

    /**
     * Handles the status of a successful authenticate call. Any status outside the four listed
     * does nothing, so the processing screen stays up. A null response throws at response!! before
     * the when.
     */
    fun handleAuthResponse(user: String, response: AuthResponse?) {
        Log.d("AUTH", user + response!!.status)
        when (response.status) {
            "Success" -> this.signIn(user)
            "InvalidPassword", "Locked" -> this.showMessage("")
            "NotFound" -> this.showMessage("")
            "RequiresApproval" -> this.showMessage("User requires approval")
        }
    }

    /**
     * Dismisses at most one dialog per call: the reset_finished dialog if it is present, otherwise
     * the login dialog.
     */
    fun dismissDialogs() {
        var f = findFragmentByTag("reset_finished") as DialogFragment?
        if (f == null) {
            f = findFragmentByTag("login_dialog") as DialogFragment?
            if (f == null){return}
        }
        f.dismiss()
    }

    /**
     * onSyncResult ignores its success flag, so login completes whether the catalogue sync
     * succeeded or not. realmDB is cleared before saveUser, so afterwards it holds only the new
     * user's sign-in record.
     */
    fun completeLogin(username: String?) {
        val service = activity.milerenApplication.catalogueService
        service.syncCatalogue(object : CatalogueService.SyncListener {
            override fun onSyncResult(success: Boolean) {
                val realmManager = activity.realmDB!!
                realmManager.clearAll()
                (activity.application as MilerenApplication)
                        .userProfileService.storeUserSigninResponse(signInResponse!!)
                (activity.application as MilerenApplication)
                        .userProfileService.saveUserProfileInfo(userProfile!!)
                realmManager.saveUser(signInResponse!!)

                activity.restartApp()
            }
        })
    }

    /**
     * A non-successful HTTP response shows the login message, a failure its error, and the login
     * chain stops there.
     */
    fun fetchUserProfile(username: String?, userId: String) {
        // Throws on a null username before any request is made.
        val endpoint = PapiEndpointService(activity.milerenApplication)
        endpoint.getUserInfo(username!!, object : Callback<UserProfile> {
            override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
                if (response.isSuccessful) {
                    this@LoginController.userProfile = response.body()
                    this@LoginController.completeLogin(username)
                } else {
                    this@LoginController.showMessage("")
                }
            }

            override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                // The log tag and userId are the only trace of a network failure; the user sees
                // the throwable text.
                DebugLog.getInstance().logDebug("HomeActivityController", "Failed to fetch user information " + userId)
                this@LoginController.showMessage(t.toString())
            }
        })
    }

    /**
     * Clears state in this order: the realm store, this activity's private preferences, and
     * realmDB. Cookie removal is asynchronous, and dialogs are dismissed and the app restarted
     * only once its callback fires.
     */
    fun logout() {
        //clear realm store
        activity.milerenApplication.realmStore.clearAll()

        activity.getPreferences(Context.MODE_PRIVATE).edit().clear().apply()

        activity.realmDB!!.clearAll()

        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(object : ValueCallback<Boolean> {

            override fun onReceiveValue(aBoolean: Boolean?) {
                this@LoginController.dismissDialogs()
                activity.restartApp()
                activity.clearState()
            }
        })

    }

    /**
     * Looks in filesDir/basefolder/toOpen. listFiles returns null for a path that isn't a
     * directory. Only the first accepted file is used, and listFiles gives no ordering guarantee.
     */
    fun openUserFile(basefolder: String, toOpen: String) {
        val dir = activity.filesDir
        val userDirectory = File(dir.absolutePath + "/" + basefolder + "/" + toOpen)
        val myFiles = userDirectory.listFiles(ViewableFileFilter)
        if (myFiles == null || myFiles.isEmpty()) return
        // The first line of a link file holds a URL. A URL ending in .pdf is appended unencoded to
        // the document viewer address. No return follows, so a name like "page.html.link" also
        // falls through and starts a second activity below.
        if (myFiles[0].name.contains("link")) {
            try {
                val url = FileUtils.readLineAt(0, myFiles[0].absolutePath)
                val i = Intent(activity, HTMLActivity::class.java)
                i.putExtra("URL", if (url.endsWith(".pdf")) {
                    "https://docs.google.com/viewer?url=$url"
                } else {
                    url
                })
                activity.startActivity(i)

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        val intent: Intent
        val intentExtra: String?
        val extraValue: String?
        if (myFiles[0].name.contains("html") || myFiles[0].name.contains("htm")) {
            intent = Intent(activity, HTMLActivity::class.java)
            intentExtra = "URL"
            extraValue = myFiles[0].absolutePath
        } else if (myFiles[0].name.contains("pdf")) {
            if (!userDirectory.exists()) return
            intent = Intent(activity, PDFViewer::class.java)
            intentExtra = "FILE"
            extraValue = myFiles[0].absolutePath
        } else if (myFiles[0].name.contains("eml")) {
            // Index 0 is the To value and index 1 is the Subject value. Either can be null when
            // the header is absent.
            val emailProperties = readEmailHeaders(myFiles[0])
            intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailProperties[0]))
            intentExtra = Intent.EXTRA_SUBJECT
            extraValue = emailProperties[1]
        } else return
        // Every branch sets one key and value, and the shared extra is added here.
        intent.putExtra(intentExtra, extraValue)
        activity.startActivity(intent)
    }

    /**
     * For authentication, the name is trimmed of every leading and trailing character at or below
     * space, which covers control characters too. handleAuthResponse and signIn receive the raw
     * name instead, and signIn trims it again.
     */
    fun login(username: String, password: String) {
        val args = Bundle()
        args.putString("USERNAME", username)
        args.putString("PASSWORD", password)

        this.showProcessing("Processing login request...")

        val authenticatorService = AuthenticatorService(activity.milerenApplication)

        authenticatorService.authenticate(AuthCallBody(username.trim { it <= ' ' }, password), object : retrofit2.Callback<AuthResponse> {

            override fun onResponse(call: Call<AuthResponse>, response: retrofit2.Response<AuthResponse>) {
                if (response.isSuccessful) {
                    handleAuthResponse(username, response.body())
                } else {
                    showMessage("")
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {

                showMessage(t.toString())
            }
        })
    }

    fun loginWithSso(access_token: String) {
        // The tenant from applicationScope becomes the subdomain of the SSO host. A null
        // applicationScope throws here.
        val client = Client("https://" + activity.milerenApplication.applicationScope!!.getSsoTenant() + ".auth0.com")
        // Removes every occurrence of "access_token=", so "access_token=abc" becomes "abc".
        client.fetchUser(access_token.replace("access_token=", ""), object : Callback<SSOUser> {
            override fun onResponse(call: Call<SSOUser>, response: Response<SSOUser>) {
                DebugLog.getInstance().logDebug("LoginController", "")
                print(response.body().toString())
                // An error status (e.g. an expired token) has no body and shows the login message.
                if (!response.isSuccessful) {
                    this@LoginController.showMessage("")
                    return
                }
                // Prefers upn as the sign-in name and falls back to nickname.
                if (response.body()!!.upn != null) {
                    this@LoginController.signIn(response.body()!!.upn)
                } else {
                    this@LoginController.signIn(response.body()!!.nickname)
                }
            }

            override fun onFailure(call: Call<SSOUser>, t: Throwable) {
                DebugLog.getInstance().logDebug("LoginController", t.toString())
                this@LoginController.showMessage(t.toString())
            }
        })
    }

    /**
     * Scans every line and splits it on ": ". A key must match "To" or "Subject" exactly, case
     * included. Only the piece right after the first separator is kept, so "Subject: Re: hi"
     * yields "Re". A later duplicate header overwrites an earlier one. On an IOException it
     * returns whatever values were read up to that point.
     */
    fun readEmailHeaders(file: File): Array<String?> {
        val builder = StringBuilder()
        val values = arrayOfNulls<String>(2)

        try {

            val br = BufferedReader(FileReader(file))

            var line: String? = br.readLine()
            while (line != null) {
                builder.append(line)
                val data = line.split(": ").toTypedArray()
                when (data[0]) {
                    "To" -> values[0] = data[1]
                    "Subject" -> values[1] = data[1]
                    else -> {
                    }
                }

                line = br.readLine()
            }

            br.close()
        } catch (e: IOException) {
        }

        return values
    }

    fun navigateHome() {
        activity.navController?.navigate(R.id.homeFragment)
    }

    /**
     * Turns the dialog's loading state off before leaving it. Both maps go into the bundle as
     * Serializable, and LinkedHashMap keeps the field order for the form screen.
     */
    fun navigateToForm(fieldsMap: LinkedHashMap<String, String>, values: LinkedHashMap<String, Any>) {
        this.setLoginDialogLoading(false)
        val args = Bundle()
        args.putSerializable("VALUES" ,values)
        args.putSerializable("FIELDS", fieldsMap)
        (activity as HomeActivity).navController?.navigate(R.id.usensureFragment, args)
    }

    fun navigateToWelcome() {
        (activity as HomeActivity).navController?.navigate(R.id.welcomeFragment, null)
    }

    /**
     * The flag is stored as a Serializable Boolean under HIDE, so the navigation screen reads it
     * as a Serializable rather than as a boolean.
     */
    fun setNavigationHidden(value: Boolean) {
        val args = Bundle()
        args.putSerializable("HIDE", value)
        activity.navController?.navigate(R.id.navigationFragment, args)
    }

    /**
     * Each login error path passes an empty string. Only a network failure passes text, the
     * throwable's toString.
     */
    fun showMessage(message: String) {
        val args = bundleOf("message" to message)
        (activity as HomeActivity).navController?.navigate(R.id.messageFragment, args)
    }

    fun showProcessing(text: String) {
        (activity as HomeActivity).navController?.navigate(R.id.processingFragment, null)
    }

    fun navigateToUser(userId: String) {
        val args = bundleOf("userId" to userId)
        (activity as HomeActivity).navController?.navigate(R.id.userFragment, args)
    }

    /**
     * useEmailAsUsername is true only when the registration setting equals "usernameIsEmail"
     * exactly. A null applicationScope throws.
     */
    fun navigateToRegister() {
        this.setLoginDialogLoading(false)

        val useEmailAsUsername = activity.milerenApplication.applicationScope!!.registration == "usernameIsEmail"
        val args = Bundle()
        args.putSerializable("useEmailAsUsername", useEmailAsUsername)
        (activity as HomeActivity).navController?.navigate(R.id.registerFragment, args)
    }

    /**
     * Takes the same flag as navigateToRegister but leaves the login dialog's loading state as it
     * is.
     */
    fun navigateToRegistrationForm() {
        val useEmailAsUsername = activity.milerenApplication.applicationScope!!.registration == "usernameIsEmail"
        val args = Bundle()
        args.putSerializable("useEmailAsUsername", useEmailAsUsername)
        (activity as HomeActivity).navController?.navigate(R.id.registrationFormFragment, args)
    }

    fun navigateToRecovery() {
        this.setLoginDialogLoading(false)

        (activity as HomeActivity).navController?.navigate(R.id.recoverFragment, null)
    }

    fun navigateToLanding() {
        val args = Bundle()
        activity.navController?.navigate(R.id.actionLand, args)
    }

    /**
     * The text travels under RESULT, and the loading spinner is turned off before navigating.
     */
    fun showResult(error: String) {
        this.setLoginDialogLoading(false)

        val result = Bundle()

        result.putString("RESULT", error)

        (activity as HomeActivity).navController?.navigate(R.id.resultFragment, result)
    }

    /**
     * Matches case-sensitive substrings anywhere in the name, so "a.PDF" is rejected and
     * "pdfnotes.txt" is accepted.
     */
    private object ViewableFileFilter : FileFilter {
        override fun accept(file: File): Boolean {
            return (file.name.contains("html") || file.name.contains("link")
                    || file.name.contains("pdf") || file.name.contains("eml") || file.name.contains("htm"))
        }
    }

}
