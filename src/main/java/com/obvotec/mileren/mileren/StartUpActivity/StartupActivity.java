/*
 * Startup screen that wipes the cached translations and downloaded resources whenever the device
 * language differs from the one saved on the last launch, then creates the StartupController. On
 * resume it starts the controller, and one second later it clears the first-launch flag and begins
 * listening for connectivity changes; on pause it cancels that pending step and stops listening.
 * The controller must exist before onResume runs, so onCreate has to finish first, or an
 * IllegalStateException is thrown. Each connectivity broadcast is sent to one of three controller
 * calls, chosen by whether a network is up and whether the Realm database holds any data.
 */
package com.obvotec.mileren.mileren.StartUpActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import com.obvotec.mileren.mileren.BaseActivity;
import com.obvotec.mileren.mileren.LayoutIds;
import com.obvotec.mileren.mileren.StringIds;
import com.obvotec.mileren.mileren.download.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.Locale;

public class StartupActivity extends BaseActivity {

    /**
     * Private preferences file shared by onCreate and onResume; it holds the "LOCALE" string and
     * the "my_first_time" flag.
     */
    private final String preferencesName = "MyPrefsFile";
    /**
     * Reacts to connectivity broadcasts; registered only after the delay posted in onResume and
     * unregistered in onPause, which also drops a delay still pending.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no network, an empty Realm database leaves nothing to show offline, so
            // onNetworkUnavailable is called; if cached data exists, the controller continues
            // offline instead.
            if (isNetworkConnected()) {
                getStartupController().onNetworkAvailable();
            } else {
                if (getRealmDB().getRealm().isEmpty())
                    getStartupController().onNetworkUnavailable();
                else
                    getStartupController().continueOffline();
            }
        }
    };
    /**
     * Null until onCreate builds it; code outside this class should use getStartupController,
     * which fails fast instead of returning null.
     */
    public StartupController startupController;
    /**
     * Handler built on the thread that constructs the activity, so the delayed receiver
     * registration runs on the main looper.
     */
    private final Handler handler = new Handler();

    /**
     * Throws IllegalStateException if called before onCreate has assigned the controller.
     */
    public final StartupController getStartupController() {
        StartupController startupController = this.startupController;
        if (startupController != null) {
            return startupController;
        } else {
            throw new IllegalStateException("startupController has not been initialized");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language;
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityStartup);
        // Realm is initialized before any Realm instance is opened, including the one the
        // connectivity receiver queries.
        Realm.init(this);
        ActionBar actionBar = this.getSupportActionBar();
        // A missing action bar ends in a NullPointerException, so this activity needs a theme that
        // provides one.
        if (actionBar != null) {
            actionBar.setTitle(StringIds.startupTitle);
            SharedPreferences preferences = this.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
            Resources resources = this.getResources();
            Locale locale = resources.getConfiguration().locale;
            language = locale.getLanguage();
            // A changed language invalidates the cached resources and localized strings
            if (!language.equals(preferences.getString("LOCALE", ""))) {
                this.getMilerenApplication().getTranslations().clear();
                File resourcesDir = new File((this.getFilesDir() != null ? this.getFilesDir().getAbsolutePath() : null) + "/mileren-app-resources");
                File filesDir = this.getFilesDir();
                File stringsFile = new File((filesDir != null ? filesDir.getAbsolutePath() : null) + "/locales.bundle" + "/" + "Localizable.strings");
                FileUtils fileUtils = FileUtils.INSTANCE;
                fileUtils.deleteRecursively(resourcesDir);
                fileUtils.deleteRecursively(stringsFile);
            }

            // The current language is stored on every launch so the next launch compares against
            // it; for example, stored "en" and device "de" wipes the caches, then saves "de".
            // commit writes synchronously.
            SharedPreferences.Editor editor = preferences.edit().putString("LOCALE", language);
            editor.commit();
            // The controller is created last, after any cache wipe, so it starts from the cleaned
            // files.
            this.startupController = new StartupController(this);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every pending callback keeps the delayed step from registering the receiver
        // after the activity is paused.
        this.handler.removeCallbacksAndMessages(null);
        try {
            // Throws if the receiver was never registered, for example when paused within the
            // one-second delay; the exception is only logged.
            this.unregisterReceiver(this.connectivityReceiver);
        } catch (Exception e) {
            Log.e("StartupActivity", "networkChangeReceiver");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringIds.startupTitle);
            final IntentFilter intentFilter = new IntentFilter();
            // Legacy system connectivity broadcast action.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            final SharedPreferences preferences = this.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
            StartupController controller = this.startupController;
            if (controller != null) {
                // The controller starts at once; only the flag and the receiver wait for the
                // delay.
                controller.start();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The first-launch flag is cleared only if the screen stays resumed for
                        // the full 1000 ms.
                        final SharedPreferences.Editor editor = preferences.edit().putBoolean("my_first_time", false);
                        editor.commit();
                        StartupActivity activity = StartupActivity.this;
                        activity.registerReceiver(activity.connectivityReceiver, intentFilter);
                    }
                }, 1000L);
            } else {
                throw new IllegalStateException("startupController has not been initialized");
            }
        } else {
            throw new NullPointerException();
        }
    }
}
