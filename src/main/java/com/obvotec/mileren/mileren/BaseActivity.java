package com.obvotec.mileren.mileren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.User.ProfileField;
import com.obvotec.mileren.mileren.Data.User.UserProfile;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivityController;
import com.obvotec.mileren.mileren.LoginFlow.LoginController;
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Written in Java so that Kotlin callers can reach its members both as properties and as getX() calls.
 */
public class BaseActivity extends AppCompatActivity {


    private RealmStore realmDB = null;

    private BroadcastReceiver receiver = null;

    private boolean editProfile = false;

    private boolean ready = false;

    private LoginController loginController;


    private HomeActivityController homeController;

    private NavController navController = null;

    public RealmStore getRealmDB() { return realmDB; }

    public RealmStore getRealmManager() { return realmDB; }

    public BroadcastReceiver getReceiver() { return receiver; }

    public void setReceiver(BroadcastReceiver receiver) { this.receiver = receiver; }

    public boolean getEditProfile() { return editProfile; }

    public boolean isEditProfile() { return editProfile; }

    public void setEditProfile(boolean editProfile) { this.editProfile = editProfile; }

    public boolean isReady() { return ready; }

    public void setReady(boolean ready) { this.ready = ready; }

    public LoginController getLoginController() { return loginController; }

    public void setLoginController(LoginController loginController) { this.loginController = loginController; }

    public HomeActivityController getHomeController() { return homeController; }

    public void setHomeController(HomeActivityController homeController) { this.homeController = homeController; }

    public MilerenApplication getMilerenApplication() { return (MilerenApplication) getApplication(); }

    public MilerenApplication getThemeProvider() { return getMilerenApplication(); }

    public NavController getNavController() { return navController; }

    public void setNavController(NavController navController) { this.navController = navController; }

    /**
     * Throws if the application config is missing or its editProfile is null.
     */
    public boolean isProfileEditable() {
            ApplicationConfig config = ((MilerenApplication) getApplicationContext()).getApplicationConfig();

            return config.getEditProfile();
        }

    public void clearState(){

    }

    /**
     * Reports only whether the active network claims a connection, not whether the server is
     * reachable.
     */
    public boolean isNetworkConnected() {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();

        }

    /**
     * Copies every stored ProfileField into the first UserProfile's profile map; returns null when
     * no profile is stored.
     */
    public UserProfile loadUserProfile() {

        UserProfile userProfile = realmDB != null ? realmDB.getRealm().where(UserProfile.class).findFirst() : null;

        // Throws if realmDB is null, so call only after onCreate.
        for (ProfileField profileField : realmDB.getRealm().where(ProfileField.class).findAll()) {

            // Keys and values are stringified, so a null key or value becomes the text "null".
            if (userProfile != null) userProfile.getProfile().put(String.valueOf(profileField.getKey()), String.valueOf(profileField.getValue()));

        }

        return userProfile;

    }

    public void onProfileLoaded(UserProfile userProfile) {

    }

    /**
     * Fetches the FCM token asynchronously and registers the device with the server under the
     * "GCM" type.
     */
    public void registerFcmToken(UserProfile userProfile, BaseActivity activity) {

        FirebaseApp.initializeApp(activity);

        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener((OnCompleteListener<com.google.firebase.iid.InstanceIdResult>) task -> {
                if (!task.isSuccessful()) {
                    Log.w("FCM_TOKEN", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult() != null ? task.getResult().getToken() : null;

                Log.d("FCM_TOKEN", String.valueOf(token));

                ((MilerenApplication) getApplication()).setFcmToken(token);

                ApplicationScope organization = ((MilerenApplication) getApplication()).getApplicationScope();

                String orgName = organization != null ? organization.getName() : null;

                PapiEndpointService apiService = new PapiEndpointService(getMilerenApplication());

                // Throws inside the listener if the organization name or the token is null.
                apiService.registerDevice("GCM", orgName.toString(), userProfile.getRef(), token.toString());

            });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        realmDB = new RealmStore(this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Closes the realm opened in onCreate; later loadUserProfile calls would hit a closed
        // realm.
        if (realmDB != null) realmDB.getRealm().close();

    }

    /**
     * Registers the locale receiver on first access only; it is never unregistered here.
     */
    protected BroadcastReceiver getLocaleReceiver() {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        restartApp();
                    }
                };
                IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
                registerReceiver(receiver, filter);
            }

            return receiver;
        }

    public void restartApp(){
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // Throws if the package has no launch activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    public void onSessionEnd(){


    }

    public String translate(String text) {

        // Strips characters outside the allowed set and lowercases before lookup, e.g. "Hello,
        // World!" becomes key "hello, world!"; the original text is returned when no translation
        // exists.
        String formatted = text.replaceAll("[^a-zA-Z0-9\\s\\-(\\n)\".,?!+]", "");

        String translated =  ((MilerenApplication) getApplication()).getTranslations().containsKey(formatted.toLowerCase()) ?

            ((MilerenApplication) getApplication()).getTranslations().get(formatted.toLowerCase()) : null;
        if (translated == null) {
            Log.v("TRANSLATION_MISSING", text);
            translated = text;
        }

        return translated;
    }

    public void translateView(TextView view) {

        String text = view.getText().toString();
        // The allowed set here also keeps brackets, colons and semicolons, so the same text can
        // map to a different key than in translate.
        String formatted = text.replaceAll("[^a-zA-Z0-9\\s\\-(\")(\\n)\\[\\]:;.,?!+]", "");
        if(((MilerenApplication) getApplication()).getTranslations().containsKey(formatted.toLowerCase())) {
            view.setText(((MilerenApplication) getApplication()).getTranslations().get(formatted.toLowerCase())); }
        else{
            Log.v("TRANSLATION_MISSING", view.getText().toString());
        }

    }

    public void applyTextStyle(TextView view) { translateView(view); }


}
