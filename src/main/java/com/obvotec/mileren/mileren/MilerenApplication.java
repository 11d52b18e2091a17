/*
 * Holds process-wide state shared by every screen: values fetched at start-up are stored through
 * plain setters, and the long-lived services are built once in onCreate. Each service is
 * constructed with the application itself, so it can reach the store and the other services
 * through these getters. onCreate has a required order: Realm is initialised, then RealmStore is
 * built, then the services that use it. The user and LRS getters do not cache anything; each call
 * reads the signed-in user again through UserProfileService.
 */
package com.obvotec.mileren.mileren;

import android.app.Application;

import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.Application.ApplicationService;
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme;
import com.obvotec.mileren.mileren.Data.User.UserProfile;
import com.obvotec.mileren.mileren.LoginFlow.Register.Field;
import com.obvotec.mileren.mileren.MilerenService.CatalogueService;
import com.obvotec.mileren.mileren.MilerenService.UserProfileService;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.SignInResponse;
import com.obvotec.mileren.mileren.Tincan.StateCacheService;
import com.obvotec.mileren.mileren.Tincan.StatementCacheService;
import com.obvotec.mileren.mileren.download.DownloadManager;
import com.obvotec.mileren.mileren.model.Agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * The application: holds what start-up fetched (Consul scope, settings, theme, services), the
 * translations, and the services every screen shares.
 */
public class MilerenApplication extends Application {
    private ApplicationScope applicationScope;
    private ApplicationConfig applicationConfig;
    private ApplicationTheme applicationTheme;
    /**
     * Starts as an empty list, so getServices returns a list rather than null before setServices
     * is first called.
     */
    private List<ApplicationService> services = new ArrayList<>();
    /**
     * Final, and it has no setter: callers fill this map in place through getServiceAddresses, so
     * every caller sees the same instance.
     */
    private final HashMap<String, String> serviceAddresses = new HashMap<>();
    /**
     * Replaced by a copy in setTranslations, but getTranslations hands out the live map, so edits
     * made through the getter change what every later reader sees.
     */
    private HashMap<String, String> translations = new HashMap<>();
    /**
     * Final, and it has no setter; it can only be filled in place through getDefaultTranslations.
     */
    private final HashMap<String, String> defaultTranslations = new HashMap<>();
    private Field registerFields;
    private String fcmToken;

    private RealmStore realmStore;
    private UserProfileService userProfileService;
    private CatalogueService catalogueService;
    private DownloadManager downloadManager;
    private StatementCacheService statementCacheService;
    private StateCacheService stateCacheService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before RealmStore or any service touches Realm, which is why it comes first.
        Realm.init(this);
        // The store comes first: the other services read its configuration when they are built.
        realmStore = new RealmStore(this);
        userProfileService = new UserProfileService(this);
        catalogueService = new CatalogueService(this);
        downloadManager = new DownloadManager(this);
        statementCacheService = new StatementCacheService(this);
        stateCacheService = new StateCacheService(this);
    }

    // Consul scope

    public ApplicationScope getApplicationScope() { return applicationScope; }

    public void setApplicationScope(ApplicationScope applicationScope) { this.applicationScope = applicationScope; }

    // Consul settings and theme

    public ApplicationConfig getApplicationConfig() { return applicationConfig; }

    public void setApplicationConfig(ApplicationConfig applicationConfig) { this.applicationConfig = applicationConfig; }

    public ApplicationTheme getApplicationTheme() { return applicationTheme; }

    public void setApplicationTheme(ApplicationTheme applicationTheme) { this.applicationTheme = applicationTheme; }

    public List<ApplicationService> getServices() { return services; }

    /**
     * Stores the caller's list itself, unlike setTranslations, so later changes the caller makes
     * to that list show here.
     */
    public void setServices(List<ApplicationService> services) { this.services = services; }

    /**
     * Discovered service name to host, filled by DiscoverableServiceManager.
     */
    public Map<String, String> getServiceAddresses() { return serviceAddresses; }

    // Translations

    public HashMap<String, String> getTranslations() { return translations; }

    /**
     * Copies the entries into a new map, so the caller can go on changing its own map without
     * affecting the application's translations.
     */
    public void setTranslations(HashMap<String, String> translations) { this.translations = new HashMap<>(translations); }

    public HashMap<String, String> getDefaultTranslations() { return defaultTranslations; }

    // Register fields (ProfileFields)

    public Field getRegisterFields() { return registerFields; }

    public void setRegisterFields(Field registerFields) { this.registerFields = registerFields; }

    // Push token

    public String getFcmToken() { return fcmToken; }

    public void setFcmToken(String fcmToken) { this.fcmToken = fcmToken; }

    // The signed-in user

    public UserProfileService getUserProfileService() { return userProfileService; }

    /**
     * Reads from Realm through the service on every call, so the result reflects the latest stored
     * profile.
     */
    public UserProfile getUserProfile() { return userProfileService.getUserProfileFromRealm(); }

    public SignInResponse currentUser() { return userProfileService.getUserFromRealm(); }

    /**
     * The LRS agent handed out at sign-in (endpoint, auth token, actor), or null when signed out.
     */
    public Agent getLrsConfig() {
        SignInResponse user = currentUser();
        // Null when no user is stored. For example, after sign-out currentUser() returns null and
        // so does this method, and callers must check for that before reading the endpoint or
        // token.
        return user != null ? user.getLrsConfig() : null;
    }

    // Stores and services

    public RealmStore getRealmStore() { return realmStore; }

    public CatalogueService getCatalogueService() { return catalogueService; }

    public DownloadManager getDownloadManager() { return downloadManager; }

    public StatementCacheService getStatementCacheService() { return statementCacheService; }

    public StateCacheService getStateCacheService() { return stateCacheService; }
}
