/*
 * Drives app start-up from a launch screen through remote configuration to the home screen.
 * StartupController asks ConsulServiceLoader for theme and scope; onScope then loads services,
 * onServices loads settings, and onSettings syncs the catalogue and fetches the resources sha.
 * Each result is kept both on MilerenApplication and in Realm, which lets continueOffline rebuild
 * the same state without a network. A sha that differs from the stored one triggers a zip
 * download. Every success or failure path ends in goToHome, which loads translations and opens
 * HomeActivity.
 */
package com.obvotec.mileren.mileren.StartUpActivity

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.MilerenService.CatalogueService
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope
import com.obvotec.mileren.mileren.Data.Application.ApplicationService
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.OfflineActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.CloudContent.CloudContentService
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadRequest
import com.obvotec.mileren.mileren.download.DebugLog
import com.obvotec.mileren.mileren.download.FileDownloadTask
import com.obvotec.mileren.mileren.download.ShaDownloadTask
import com.obvotec.mileren.mileren.network.consul.ConsulServiceCallback
import com.obvotec.mileren.mileren.network.consul.ConsulServiceLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.realm.Realm
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern

/**
 * Receives the loader's callbacks, so each stage of the chain is started by the callback of the
 * stage before it.
 */
class StartupController : ConsulServiceCallback {

    private var loader: ConsulServiceLoader
    val activity : BaseActivity

    /**
     * The Consul application name comes from the consul_name string resource.
     */
    constructor(activity: BaseActivity) : super() {
        this.activity = activity
        val appName = activity.getString(R.string.consul_name)
        loader = ConsulServiceLoader(activity, appName)
    }

    /// Translation file

    private fun translationPath() : String {
        val activeLocale : Locale = activity.resources.configuration.locale
        val language = activeLocale.language
        val pathDirectory : String? = activity.filesDir?.absolutePath
        val bundledFilePath = "$pathDirectory/locales.bundle/Localizable.strings"
        val bundledFile = File(bundledFilePath)
        var path : String? = null
        // The downloaded locales bundle is used only when the language is not "EN" (in any case). Otherwise, or
        // when the bundle is missing, replacement.strings is tried instead.
        if ((bundledFile.exists()) && (!language.equals("EN", ignoreCase = true))) {
           path = bundledFile.absolutePath
        } else {
            val replacementFilePath : String? = activity.filesDir?.absolutePath
            val replacementFile = File("$replacementFilePath/replacement.strings")
            if (replacementFile.exists()) {
                path = replacementFile.absolutePath
            }
        }
        // Throws NullPointerException when neither file exists; loadTranslations catches it and
        // falls back to the default translations.
        return path!!
    }

    /// ConsulServiceCallback

    override fun onServices(services: List<ApplicationService>) {
        (activity.applicationContext as MilerenApplication).services = services
        // The Realm write deletes every stored service before inserting the new list, so exactly
        // this list is stored, and continueOffline reads it back.
        val store = activity.realmDB!!
        store.realm.executeTransaction(ServicesTransaction(services))
        // Settings are requested only after services are stored, which keeps the chain sequential.
        loader.loadSettings(this)
    }

    override fun onSettings(config: ApplicationConfig) {
        activity.realmDB!!.saveApplicationConfig(config)
        (activity.applicationContext as MilerenApplication).applicationConfig = config
        // Runs a Realm transaction that makes no changes.
        activity.realmDB!!.realm.executeTransaction(EmptyTransaction)
        val catalogue = activity.milerenApplication.catalogueService
        val scope = activity.milerenApplication.applicationScope
        catalogue.syncCatalogue(object: CatalogueService.SyncListener {
            // The sha is fetched whether or not the catalogue sync succeeded; the success flag is
            // ignored.
            override fun onSyncResult(success: Boolean) {
                fetchResourcesSha(scope)
            }
        })
    }

    override fun onScope(scope: ApplicationScope) {
        (activity.applicationContext as MilerenApplication).applicationScope = scope
        // Deletes the old scope first, so findFirst in continueOffline returns this one.
        activity.realmDB!!.realm.executeTransaction { it.delete(ApplicationScope::class.java); it.insert(scope) }
        // Services depend on the scope's env, which is why scope must arrive before services are
        // loaded.
        loader.loadServices(this, scope.env)
    }

    override fun onTheme(theme: ApplicationTheme) {
        (activity.applicationContext as MilerenApplication).applicationTheme = theme

        activity.realmDB!!.realm.executeTransaction(ThemeTransaction(theme))
    }

    fun downloadResources() {
        val activeLocale : Locale = activity.resources.configuration.locale
        val language : String = activeLocale.language
        val scope = (activity.milerenApplication).applicationScope
        // For language "de" and scope name "prod", this gives "de-prod-resources.zip".
        val fileName : String = language + "-" + scope?.name + "-" + "resources.zip"
        val request : DownloadRequest = DownloadRequest(fileName,"mileren-app-resources")
        // Always the first discovered service; an empty list would throw here.
        val serviceURL :String = ((activity.application as MilerenApplication).services[0].serviceAddress)
        val servicePort : String = ((activity.application as MilerenApplication).services[0].servicePort)
        var service = CloudContentService(serviceURL,servicePort, scope!!)
        service.requestDownloadUrl(request, object: Callback<ContentRequestResponse> {
            override fun onResponse(call: Call<ContentRequestResponse>, response: Response<ContentRequestResponse>) {
                if (response.isSuccessful ) {
                    var path : String = "https://" + response.body()!!.hosts.get(0) + response.body()!!.launch + "?access_token=" + response.body()!!.token + "&bypass_rewrite=true"
                   FileDownloadTask(activity, this@StartupController).execute(path,"res.zip")
                } else {
                    DebugLog.getInstance().logDebug("StartupController", "Download Resources unSuccessful: " + response.message())
                    // A failed URL request still ends start-up by going home, without resources.
                    onDownloadComplete()

                }
            }

            override fun onFailure(call: Call<ContentRequestResponse>, t: Throwable) {
                DebugLog.getInstance().logDebug("StartupController", "Fetched Resources Failed: " + t.message)
                onDownloadComplete()
            }
        })
    }

    fun storeResourcesSha(sha : String?) {
        try {
            // An empty or missing sha clears the stored value, so the next start finds no match
            // and downloads again.
            if ((sha == null)||(sha == "")) {
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("RESOURCESSHA", null).commit()
                downloadResources()
                goToHome()
            } else {
                // The stored value is the full path filesDir/sha, not the bare sha;
                // onDownloadResult compares against this same form.
                val fileName = activity.filesDir.absolutePath + "/" + sha
                val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
                with(sharedPref.edit()) {
                    putString("RESOURCESSHA", fileName)
                    commit()
                }
                downloadResources()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetchResourcesSha(scope : ApplicationScope?) {
        val activeLocale : Locale = activity.resources.configuration.locale
        val language : String = activeLocale.language
        // Same naming as the zip, e.g. "de-prod-resources.sha".
        val fileName : String = language + "-" + scope!!.name + "-" + "resources.sha"
        val request : DownloadRequest = DownloadRequest(fileName,"mileren-app-resources")
        val serviceURL :String = ((activity.application as MilerenApplication).services[0].serviceAddress)
        val servicePort : String = ((activity.application as MilerenApplication).services[0].servicePort)
        var service = CloudContentService(serviceURL,servicePort, scope)
        service.requestDownloadUrl(request, object: Callback<ContentRequestResponse> {
            override fun onResponse(call: Call<ContentRequestResponse>, response: Response<ContentRequestResponse>) {
                if (response.isSuccessful) {
                    var path : String = "https://" + response.body()!!.hosts.get(0) + response.body()!!.launch + "?access_token=" + response.body()!!.token + "&bypass_rewrite=true"
                    // The response's ref is passed to the task alongside the URL; its result comes
                    // back through onDownloadResult.
                    ShaDownloadTask(activity, this@StartupController).execute(path, response.body()!!.ref)
                } else {
                    DebugLog.getInstance().logDebug("StartupController", "Fetched sha unSuccessful: " + response.message())
                    // Passing null makes onDownloadResult go home without checking resources.
                    onDownloadResult(null)
                }
            }
            override fun onFailure(call: Call<ContentRequestResponse>, t: Throwable) {
                DebugLog.getInstance().logDebug("StartupController", "Fetched sha Failed: " + t.message)
                onDownloadResult(null)
            }
        })
    }

    /// Methods

    private var chainStarted = false

    /**
     * Shows the start screen; with a network the start-up chain runs at once, without one the
     * connectivity broadcast decides between offline and OfflineActivity.
     */
    fun start() {
        showFirstFragment()
        if (activity.isNetworkConnected) onNetworkAvailable()
    }

    fun onNetworkAvailable() {
        // Set once and not reset here, so repeated connectivity events cannot start a second chain
        // of requests.
        if (chainStarted) return
        chainStarted = true
        showSecondFragment()
    }

    fun onNetworkUnavailable() {
        openOffline()
    }

    /**
     * No network but a stored catalogue: home opens on what start-up stored last time.
     */
    fun continueOffline() {
        // Reads the rows that the onSettings, onServices, onTheme and onScope transactions stored.
        val store = activity.realmDB!!
        activity.milerenApplication.applicationConfig = store.getApplicationConfig()
        activity.milerenApplication.services = store.getApplicationServices()
        activity.milerenApplication.applicationTheme = store.realm.where(ApplicationTheme::class.java).findFirst()
        activity.milerenApplication.applicationScope = store.realm.where(ApplicationScope::class.java).findFirst()
        goToHome()
    }

    /**
     * The resources sha file arrived (null when its request or download failed). The zip is
     * fetched only when the sha differs from the one stored by the last start.
     */
    fun onDownloadResult(fileName: String?) {
        if (fileName == null) {
            goToHome()
            return
        }
        // fileName is relative to filesDir; the trimmed content is the sha.
        val sha = File(activity.filesDir, fileName).readText().trim()
        val stored = activity.getPreferences(Context.MODE_PRIVATE).getString("RESOURCESSHA", null)
        // With sha "abc" and filesDir "/f", a stored "/f/abc" means resources are current, so home
        // opens at once; otherwise the sha is stored and the zip fetched.
        if (sha != "" && stored == activity.filesDir.absolutePath + "/" + sha) goToHome() else storeResourcesSha(sha)
    }

    /**
     * The resources zip has been unzipped into filesDir.
     */
    fun onDownloadComplete() {
        goToHome()
    }

    fun requestScope() {
        loader.loadScope(this)
    }

    fun requestTheme() {
        loader.loadTheme(this)
    }

    fun openOffline() {
        var offlineIntent = Intent(activity, OfflineActivity::class.java)
        activity.startActivity(offlineIntent)
    }

    fun goToHome() {
        // Only the startup screen navigates; any other activity running this controller ends its
        // session instead.
        if (activity is StartupActivity) {
            loadTranslations()
            var homeIntent = Intent(activity, HomeActivity::class.java)
            // A push message's CONTENT_REF / PRIMARY_KEY go on to home, which opens them.
            activity.intent.extras?.let { homeIntent.putExtras(it) }
            activity.startActivity(homeIntent)
            activity.finish()
        } else {
            activity.onSessionEnd()
        }
    }

    fun loadTranslations() {
        val translations = HashMap<String, String>()
        try {
            // Reads the whole file as UTF-16 text.
            val lines = BufferedReader(InputStreamReader(FileInputStream(translationPath()), "UTF16")).readText()
            // Matches lines of the form "key" = "value"; with MULTILINE each line must end right
            // after the semicolon.
            var regex =  Pattern.compile("^\\s*\"(.*)\"\\s*=\\s*\"(.*)\";$", Pattern.MULTILINE)
            var matcher = regex.matcher(lines)
            while (matcher.find()) {
                // Keys are lowercased, so a line "Hello" = "Hallo"; is stored as hello -> Hallo
                // and lookups must use lowercase keys.
                translations.put(matcher.group(1).replace("[\n\r\"]","").replace("\\n","").toLowerCase(),matcher.group(2))
            }
            activity.milerenApplication.translations =  translations
        } catch (e: Exception) {
            Log.v("Startup", e.toString() + " : processTranslationFile")
            // Any failure in reading or parsing leaves the app with its default translations.
            activity.milerenApplication.translations = activity.milerenApplication.defaultTranslations
        }
    }

    fun showSecondFragment() {
        val t = activity.supportFragmentManager.beginTransaction()
        t.replace(R.id.startup_container, StartupFragmentTwo.newInstance())
        // Allows the commit after the activity's state is saved, at the cost of the change being
        // lost if that state is restored.
        t.commitAllowingStateLoss()

        // Theme and scope are requested independently; only the scope callback continues the
        // chain.
        requestTheme()
        requestScope()
    }

    fun showFirstFragment() {
        val t = activity.supportFragmentManager.beginTransaction()
        t.replace(R.id.startup_container, StartupFragmentOne.newInstance())
        t.commitAllowingStateLoss()
    }

    /// Realm transactions
    private object EmptyTransaction: Realm.Transaction {
        override fun execute(realm: Realm) {
        }
    }

    /**
     * Replaces all stored services with the given list in one transaction.
     */
    private class ServicesTransaction(val services: List<ApplicationService>): Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.delete(ApplicationService::class.java)
            realm.insert(services)
        }
    }

    /**
     * Same delete-then-insert pattern, keeping a single stored theme.
     */
    private class ThemeTransaction(val theme: ApplicationTheme): Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.delete(ApplicationTheme::class.java)
            realm.insert(theme)
        }
    }

}
