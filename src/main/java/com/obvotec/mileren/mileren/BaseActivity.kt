/*
 * Sets up a RealmStore when created and closes its Realm when destroyed, and gives subclasses
 * shared helpers that lean on MilerenApplication state such as its config, scope, translations and
 * fcmToken. The helpers read the stored user profile, register the Firebase instance token with
 * PapiEndpointService, restart the app on a locale change, and map text through the translations
 * table. realmDB is null until onCreate runs, so loadUserProfile must only be called after that.
 */
package com.obvotec.mileren.mileren

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import com.obvotec.mileren.mileren.Data.User.ProfileField
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.HomeActivity.HomeActivityController
import com.obvotec.mileren.mileren.LoginFlow.LoginController
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId

open class BaseActivity : AppCompatActivity() {


    /**
     * Assigned in onCreate and its Realm closed in onDestroy; the private setter keeps other
     * classes from replacing it.
     */
    var realmDB: RealmStore? = null
        private set

    /**
     * Holds the locale receiver built by localeReceiver so it is created and registered only once.
     */
    var receiver: BroadcastReceiver? = null

    var editProfile : Boolean = false

    var ready : Boolean = false

    lateinit var loginController: LoginController


    lateinit var homeController : HomeActivityController

    val milerenApplication: MilerenApplication
        get() = application as MilerenApplication

    var navController : NavController? = null

    val isProfileEditable : Boolean
        get() {
            val config = (applicationContext as MilerenApplication).applicationConfig

            // Throws if applicationConfig is null, because of the !! on the result.
            return config?.editProfile!!
        }

    fun clearState(){

    }

    val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetworkInfo

            // False when there is no active network, and also when one exists but does not report
            // itself connected.
            return activeNetwork != null && activeNetwork.isConnected

        }

    /**
     * Reads the first UserProfile row, then copies every ProfileField row into its profile map as
     * key and value strings. If no UserProfile row exists, the fields are still read but dropped
     * and null is returned.
     */
    fun loadUserProfile(): UserProfile? {

        val userProfile: UserProfile? = realmDB?.realm?.where(UserProfile::class.java)?.findFirst()

        // The !! on realmDB throws if this runs before onCreate.
        var profileFields = realmDB!!.realm.where(ProfileField::class.java)!!.findAll()

        for (profileField in profileFields) {

            userProfile?.profile?.put(profileField.key.toString(), profileField.value.toString())

        }

        return userProfile

    }

    fun onProfileLoaded(userProfile: UserProfile?) {

    }

    /**
     * Token handling runs later, in the completion listener. A failed task only logs and returns
     * before the token is stored or sent.
     */
    fun registerFcmToken(userProfile: UserProfile, activity: BaseActivity) {

        FirebaseApp.initializeApp(activity)

        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("FCM_TOKEN", "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token

                Log.d("FCM_TOKEN", token)

                (application as MilerenApplication).fcmToken = token

                val organization = (application as MilerenApplication).applicationScope

                val orgName = organization?.name

                val apiService = PapiEndpointService(milerenApplication)

                // A null organization name or token throws here, inside the listener.
                apiService.registerDevice("GCM", orgName!!, userProfile.ref, token!!)

            })

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        realmDB = RealmStore(this)

    }

    override fun onDestroy() {

        super.onDestroy()

        realmDB?.realm?.close()

    }

    protected val localeReceiver: BroadcastReceiver
        get() {
            // Registration happens only on the first read. Later reads return the same receiver,
            // and any locale change restarts the app.
            if (receiver == null) {
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        restartApp()
                    }
                }
                val filter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
                registerReceiver(receiver, filter)
            }

            return receiver!!
        }

    fun restartApp(){
        val launchIntent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
        // CLEAR_TOP restarts from the launcher activity, removing the activities above it. The !!
        // throws if the package has no launch intent.
        launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchIntent)
    }

    open fun onSessionEnd(){


    }

    /**
     * Drops every character outside letters, digits, whitespace, hyphen, parentheses, quote,
     * period, comma, ? ! and +, then looks up the lowercased result. For example, "Hello: World"
     * becomes the key "hello world". When no key matches, the original unstripped text is
     * returned.
     */
    fun translate(text: String): String {

        var formatted = text.replace("[^a-zA-Z0-9\\s\\-(\\n)\".,?!+]".toRegex(), "")

        val translated : String =  if((application as MilerenApplication).translations.containsKey(formatted.toLowerCase())) {

            (application as MilerenApplication).translations.getValue(formatted.toLowerCase()) }else {
            Log.v("TRANSLATION_MISSING", text)
            text
        }

        return translated
    }

    fun translateView(view: TextView) {

        val text = view.text.toString()
        // Unlike translate, this also keeps brackets, colons and semicolons. The view's text
        // changes only when a translation is found.
        val formatted = text.replace("[^a-zA-Z0-9\\s\\-(\")(\\n)\\[\\]:;.,?!+]".toRegex(), "")
        if((application as MilerenApplication).translations.containsKey(formatted.toLowerCase())) {
            view.text= (application as MilerenApplication).translations.getValue(formatted.toLowerCase()) }
        else{
            Log.v("TRANSLATION_MISSING", view.text.toString())
        }

    }


}
