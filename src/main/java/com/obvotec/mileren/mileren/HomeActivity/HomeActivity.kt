/*
 * Hosts the app's main screen. onCreate reads the application config to decide whether the
 * tiles-based Home tab is on and picks the matching layout. setupNavigation then uses the same
 * test, plus profile and sign-in state, to choose the bottom menu and first destination.
 * refreshMenu keeps the bottom menu current; it is called from a connectivity receiver, registered
 * only between onResume and onPause, and from a Realm listener on stored notifications. Login and
 * register screens hand over a form, a view and callbacks through setters before
 * requestLocationPermission, whose outcome returns to those callbacks. Launch extras open a stored
 * notification or a catalogue item, and a Play update check may offer an update dialog.
 */
package com.obvotec.mileren.mileren.HomeActivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.MilerenService.CatalogueService
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig
import com.obvotec.mileren.mileren.Data.Application.HomeTileSet
import com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment.SeeAllFragment
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.MenuResources
import com.obvotec.mileren.mileren.LoginFlow.AuthLoginDialogFragment
import com.obvotec.mileren.mileren.LoginFlow.LoginController
import com.obvotec.mileren.mileren.LoginFlow.Register.FieldDefinition
import com.obvotec.mileren.mileren.LoginFlow.Register.FieldListAdapter
import com.obvotec.mileren.mileren.LoginFlow.Register.RegisterFieldWatcher
import com.obvotec.mileren.mileren.StringIds
import com.obvotec.mileren.mileren.Tincan.FocusedTinCanFragment
import com.obvotec.mileren.mileren.model.Module as StoredNotification
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.OnSuccessListener
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmResults

@Suppress("DEPRECATION")
class HomeActivity : BaseActivity() {
    /**
     * Assigned in onCreate only when the config has tiles and stays null otherwise; a null or
     * empty value turns the Home tab off.
     */
    private var tileSets: RealmList<HomeTileSet>? = null
    private var config: ApplicationConfig? = null
    /**
     * Computed once in onCreate; it drives the layout, the bottom menu and the first destination,
     * so those three stay in step.
     */
    private var homeTabEnabled: Boolean = false

    /**
     * Assigned in onCreate and kept as a field, so the results the change listener is attached to
     * stay referenced for the life of the activity.
     */
    lateinit var storedNotifications: RealmResults<StoredNotification>
    private var locationManager: LocationManager? = null

    /**
     * These four are set by the login and register screens through the setters below and are read
     * only when the location permission outcome is reported.
     */
    private var loginCallback: FieldListAdapter.Listener? = null
    private var registerCallback: RegisterFieldWatcher.Listener? = null
    private var registerForm: FieldDefinition? = null
    private var itemView: View? = null
    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private var locationPermissionRequestCode = 99

    /**
     * Registered in onResume and unregistered in onPause, so it only hears changes while the
     * activity is in the foreground.
     */
    private val connectivityReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("app", "Network connectivity change")
            refreshMenu()
            // Offline, refreshMenu has just disabled home, search and calendar, so the user is
            // moved to account, which refreshMenu leaves enabled.
            if(isNetworkConnected == false) {
                // Looked up again and stored in the shared field before use.
                navController = Navigation.findNavController(this@HomeActivity, IdResources.nav_host_fragment)
                navController?.navigate(IdResources.account)
            }
        }
    }

    /**
     * The check runs asynchronously and only a success listener is attached, so a failed query
     * shows nothing.
     */
    private fun checkForAppUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener(object: OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(updateInfo: AppUpdateInfo) {
                // Only UPDATE_AVAILABLE shows the dialog; any other value does nothing.
                if(updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    showUpdateDialog()
                }

            }
        })
    }

    private fun onSetupComplete() {
    }

    /**
     * Inflates one of three menus. With tiles enabled, a profile and a signed-in user, it uses the
     * tiles menu; with tiles enabled otherwise, the signed-out menu; with tiles off, the standard
     * menu. The same test picks the first destination below, so the selected tab matches the
     * inflated menu. It must run after setContentView, since it finds the bottom navigation view
     * and the nav host.
     */
    @SuppressLint("RestrictedApi")
    fun setupNavigation() {
        val bottomNav = findViewById<BottomNavigationView>(IdResources.bottom_navigation)

        var userProfileService = (application as MilerenApplication).getUserProfileService()
        var signedIn = userProfileService.isSignedIn()

        if(homeTabEnabled) {
            if(homeController.getProfile() !== null && signedIn) {
                bottomNav.inflateMenu(MenuResources.home_tiles_menu)
            }
            else {
                bottomNav.inflateMenu(MenuResources.home_tiles_signed_out_menu)
            }
        }
        else {
            bottomNav.inflateMenu(MenuResources.bottom_nav_menu)
        }
        
        // refreshMenu looks items up in the menu, so it has to follow inflation.
        refreshMenu()
        navController = Navigation.findNavController(this, IdResources.nav_host_fragment)

        // Every destination change, including the navigate calls below, hides the soft keyboard.
        navController?.addOnDestinationChangedListener(object: NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
                hideSoftKeyboard(bottomNav)
            }
        })

        val navController = this.navController!!
        NavigationUI.setupWithNavController(bottomNav, navController)

        val navHostFragment = getSupportFragmentManager().fragments[0] as NavHostFragment
        val childFragmentManager = navHostFragment.childFragmentManager
        // For example, tiles enabled but signed out opens calendar.
        if(homeTabEnabled) {
            if(homeController.getProfile() !== null && signedIn) {
                navController?.navigate(IdResources.home_tiles)
            }
            else {
                navController?.navigate(IdResources.calendar)
            }

        }
        else {
            navController?.navigate(IdResources.home)
        }
        // The settings' focus item opens over the first tab; onBackPressed keeps the user there.
        if(homeController.getFocusItem() != null) {
            navController?.navigate(IdResources.focused_tin_can)
        }
    }

    fun isHomeTabEnabled(): Boolean {
        return homeTabEnabled
    }

    /**
     * Returns null unless both fine and coarse location are granted, and also before onCreate sets
     * locationManager. Otherwise it returns the cached GPS fix, which may itself be null when none
     * is cached.
     */
    fun getLastLocation(): Location? {
        if (
            androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }

        return locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    }

    /**
     * Without the permission, and with no rationale due, this asks for it and
     * onRequestPermissionsResult runs the callbacks; the other branches run them at once.
     * registerForm and itemView must be set first, or the non-null assertions throw.
     */
    fun requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, no dialog is shown and the callbacks run at once with the
            // permission still denied.
            if(androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // A null callback is skipped, but both receive the same form and view.
                loginCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )

                registerCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )
            }
            else {
                // Fine and coarse are asked for together, since getLastLocation needs both.
                androidx.core.app.ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    locationPermissionRequestCode)
            }
        }
        else {
            loginCallback?.onLocationPermissionResult(
                registerForm!!,
                itemView!! as TextInputEditText
            )

            registerCallback?.onLocationPermissionResult(
                registerForm!!,
                itemView!! as TextInputEditText
            )
        }
    }

    /**
     * Order matters here. homeController must exist before the layout test reads its profile, and
     * setContentView must come before setupNavigation, which finds views. The launch extras are
     * handled only once navigation is set up.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeController = HomeActivityController(this)

        // The !! throws when the application has no config.
        this.config = (application as MilerenApplication).getApplicationConfig()!!
        if(this.config!!.getTiles() !== null) {
            tileSets = this.config?.getTiles()
        }

        // For example, two tile sets with "Home" among the tabs enable it; zero tile sets disable
        // it whatever the tabs hold.
        homeTabEnabled = if(tileSets != null && tileSets!!.size > 0) this.config!!.getTabs().contains("Home") else false

        val isSignedIn = (application as MilerenApplication).getUserProfileService().isSignedIn()
        // The tiles layout needs all three conditions, the same test setupNavigation uses to pick
        // its menu.
        setContentView(if(homeTabEnabled && homeController.getProfile() !== null && isSignedIn) LayoutIds.activity_home_tiles else LayoutIds.activity_home)

        // Hidden at start; screens can show it through setActionBarVisible. The !! throws if the
        // theme gives no action bar.
        val actionBar = supportActionBar!!
        actionBar.setTitle(StringIds.app_name)
        actionBar.hide()

        // Each change to stored notifications reruns refreshMenu, so the unread badge follows the
        // database.
        storedNotifications = realmDB?.getNotificationResults()!!
        storedNotifications.addChangeListener(object: RealmChangeListener<RealmResults<StoredNotification>> {
            override fun onChange(notifications: RealmResults<StoredNotification>) {
                refreshMenu()
            }
        })

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        loginController = LoginController(this)
        // Offline, neither the home load nor the profile step runs. Online, a first creation loads
        // home and refreshes the profile, while a recreation from saved state only reapplies the
        // stored profile.
        if(isNetworkConnected) {

            if(savedInstanceState == null) {
                homeController.loadHome()
                (applicationContext as MilerenApplication).getUserProfileService()!!

                onProfileLoaded((applicationContext as MilerenApplication).getUserProfile())

                homeController.refreshUserProfile(onSetupComplete())

            }
            else {
                (applicationContext as MilerenApplication).getUserProfileService()!!

                onProfileLoaded((applicationContext as MilerenApplication).getUserProfile())
            }
        }

        receiver = localeReceiver

        setupNavigation()
        // A PRIMARY_KEY extra opens a stored notification and a CONTENT_REF extra opens a
        // catalogue item; both can be present and are handled in that order.
        if (intent.hasExtra("PRIMARY_KEY")) {
            realmDB!!.openNotification(intent.getStringExtra("PRIMARY_KEY"))
        }

        if (intent.hasExtra("CONTENT_REF")) {
            openContentItem(intent.getStringExtra("CONTENT_REF"))
        }

        // Set last, so getLastLocation returns null if called earlier in onCreate.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        checkForAppUpdate()
    }

    /**
     * A stored item opens right away; otherwise the catalogue is synced and the item looked up
     * again. A failed sync, or an item still missing after it, leaves the screen as it is.
     */
    fun openContentItem(itemRef: String) {
        val item = realmDB!!.findCatalogueItemById(itemRef)

        if (item != null) {
            homeController.navigateToItem(item, true)
        }
        else {
            // The item is not stored yet: sync the catalogue and try again.
            (application as MilerenApplication).getCatalogueService().syncCatalogue(object: CatalogueService.SyncListener {
                override fun onSyncResult(success: Boolean) {
                    if (success) {
                        // The retry takes the id from the launch intent's CONTENT_REF extra.
                        val syncedItem = intent.getStringExtra("CONTENT_REF")?.let { realmDB!!.findCatalogueItemById(it) }
                        if (syncedItem != null) {
                            homeController.navigateToItem(syncedItem, true)
                        }
                    }
                }
            })
        }
    }

    /**
     * Removing a pending download fragment does not consume the press; handling goes on with the
     * current destination below.
     */
    override fun onBackPressed() {
        val downloadingFragment = supportFragmentManager.findFragmentByTag("download_item")
        if (downloadingFragment != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.remove(downloadingFragment)
            ft.commit()
        }

        // Expects the nav host to be the activity's first fragment and to have at least one child;
        // the first child is taken as the current screen.
        var navHostFragment = getSupportFragmentManager().fragments[0] as NavHostFragment
        hideSoftKeyboard(navHostFragment.view)
        var childFragmentManager = navHostFragment.childFragmentManager
        var fragment = childFragmentManager.fragments[0]

        // From the login screen, back runs the first bottom menu item's action instead of leaving.
        if (fragment is AuthLoginDialogFragment) {
            val navigation = findViewById<BottomNavigationView>(IdResources.bottom_navigation)
            val homeMenu: Menu = navigation.getMenu()
            val homeButton = homeMenu.getItem(0)
            homeMenu.performIdentifierAction(homeButton.itemId, 0)
        }
        else if (fragment is FocusedTinCanFragment) {
            // With no web history the press does nothing.
            if (fragment.webView.canGoBack()) {
                fragment.webView.goBack()
            }
        }
        else
        { super.onBackPressed() }
    }

    /**
     * The tile set position goes in as the query text with the home-section search type, so
     * position 2 is sent as "2".
     */
    fun openSeeAll(tileSetPosition: Int) {
        navController = Navigation.findNavController(this@HomeActivity, IdResources.nav_host_fragment)
        var bundle = Bundle()
        bundle.putInt(SeeAllFragment.getArgSearchType(), SeeAllFragment.getSearchByHomeSection())
        bundle.putString(SeeAllFragment.getArgQuery(), tileSetPosition.toString())
        navController?.navigate(IdResources.see_all, bundle)
    }

    /**
     * These setters only store the value; a null callback is skipped when the permission outcome
     * is reported.
     */
    fun setRegisterCallback(callback: RegisterFieldWatcher.Listener?) {
        registerCallback = callback
    }

    fun setRegisterForm(form: FieldDefinition?) {
        registerForm = form
    }

    fun setLoginCallback(callback: FieldListAdapter.Listener?) {
        loginCallback = callback
    }

    fun setActionBarVisible(visible: Boolean) {
        if(visible) {
            supportActionBar!!.show()
        }
        else  {
            supportActionBar!!.hide()
        }
    }

    /**
     * "Update now" opens the store app's listing for this package and falls back to the store's
     * web page when no app handles the market link. "Update later" uses a listener that does
     * nothing, leaving the dialog to close itself.
     */
    fun showUpdateDialog() {
        var alert = AlertDialog.Builder(this)

        alert.setTitle("New version available ")
            .setMessage("An update for this application is available")
            .setPositiveButton("Update now", DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->
                val appPackageName = packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (activityNotFound: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            })
            .setNeutralButton("Update later", NoOpDialogClickListener)


        val dialog: AlertDialog = alert.create()
        dialog.show()
    }

    /**
     * Matching uses the lower-cased title: "Search" looks up "search" and returns its translation,
     * or the title unchanged when there is none. Because refreshMenu passes in the current title,
     * an already translated title is looked up again on each refresh and is kept unless it is
     * itself a key.
     */
    fun localizeTitle(title: String): String {
        val localizationList = milerenApplication.translations
        if(localizationList.containsKey(title.toLowerCase())) {
            return localizationList[title.toLowerCase()]!!
        }
        else {
            return title
        }
    }

    /**
     * Home, search and calendar are enabled only while online; account and notifications stay
     * enabled. The notifications item shows a badge with the unread count, so 3 unread shows 3,
     * and the badge is removed at 0.
     */
    fun refreshMenu() {
        var bottomNav = findViewById<BottomNavigationView>(IdResources.bottom_navigation)
        var menu = bottomNav.getMenu()
        var home = menu.findItem(IdResources.home)
        var search = menu.findItem(IdResources.search)
        var calendar = menu.findItem(IdResources.calendar)
        var account = menu.findItem(IdResources.account)
        var notifications = menu.findItem(IdResources.notifications)

        if(isNetworkConnected) {
            home?.setEnabled(true)
            search?.setEnabled(true)
            calendar?.setEnabled(true)
        }
        else {
            home?.setEnabled(false)
            search.setEnabled(false)
            calendar?.setEnabled(false)
        }

        home?.setTitle(localizeTitle(home.getTitle().toString()))
        search?.setTitle(localizeTitle(search.getTitle().toString()))
        calendar?.setTitle(localizeTitle(calendar.getTitle().toString()))
        account?.setTitle(localizeTitle(account.getTitle().toString()))
        notifications.setTitle(localizeTitle(notifications.getTitle().toString()))

        var unreadCount = realmDB!!.countUnreadNotifications()

        var id = notifications.getItemId()

        if (unreadCount > 0) {
            var badge = bottomNav.getOrCreateBadge(id)
            badge.number = realmDB!!.countUnreadNotifications()
        } else {
            bottomNav.removeBadge(id)
        }
    }

    /**
     * Uses the view's window token; a null view throws at the !!.
     */
    fun hideSoftKeyboard(view: View?) {
        val ims = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        ims.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
    }

    /** The profile screen's answer to "refresh catalogue?" (ProfileFragment). */
    private var refreshRequested = false
    fun setRefreshRequested(requested: Boolean) { refreshRequested = requested }

    /**
     * Only when signed out does this sync the catalogue, and it ignores the sync's result.
     */
    fun refreshIfSignedOut(isSignedIn: Boolean) {
        if(!isSignedIn) {
            (application as MilerenApplication).getCatalogueService().syncCatalogue(EmptyServiceCallback())
        }
    }

    /**
     * Must pair with the registration in onResume; unregistering a receiver that is not registered
     * throws.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(connectivityReceiver)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        // This is the legacy connectivity broadcast; its arrival triggers refreshMenu and, when
        // offline, the move to account.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(connectivityReceiver, filter)
    }

    /**
     * The action bar's up button takes the same path as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Adds a fixed key and value to the bundle before the framework saves its own state; nothing
     * here reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            "WORKAROUND_FOR_BUG_19917_KEY",
            "WORKAROUND_FOR_BUG_19917_VALUE"
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * Granted or denied, including an empty result when the request is cancelled, the same
     * callbacks run with the same form and view, so the outcome itself is not passed on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == locationPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults?.get(0) == PackageManager.PERMISSION_GRANTED) {
                loginCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )

                registerCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )
            }
            else {
                loginCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )

                registerCallback?.onLocationPermissionResult(
                    registerForm!!,
                    itemView!! as TextInputEditText
                )
            }
        }
    }

    /**
     * The view must be a TextInputEditText by the time the callbacks run, or the cast throws.
     */
    fun setItemView(itemView: View?) {
        this.itemView = itemView
    }
}
