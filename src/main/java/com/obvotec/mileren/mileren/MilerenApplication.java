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
 * translations, and the services every screen shares. The callers reach several values under more
 * than one name; each value has one field here.
 */
public class MilerenApplication extends Application {
    private ApplicationScope scope;
    private ApplicationConfig config;
    private ApplicationTheme theme;
    private List<ApplicationService> services = new ArrayList<>();
    private final HashMap<String, String> serviceAddresses = new HashMap<>();
    private HashMap<String, String> translations = new HashMap<>();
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

    public ApplicationScope getScope() { return scope; }

    public void setScope(ApplicationScope scope) { this.scope = scope; }

    public ApplicationScope getApplicationScope() { return scope; }

    public ApplicationScope getCurrentScope() { return scope; }

    public ApplicationScope getServiceScope() { return scope; }

    public ApplicationScope getAppScope() { return scope; }

    public ApplicationScope getTenantScope() { return scope; }

    // Consul settings and theme

    public ApplicationConfig getConfig() { return config; }

    public void setConfig(ApplicationConfig config) { this.config = config; }

    public ApplicationConfig getApplicationConfig() { return config; }

    public ApplicationConfig getConfigurationScope() { return config; }

    public ApplicationTheme getApplicationTheme() { return theme; }

    public void setApplicationTheme(ApplicationTheme theme) { this.theme = theme; }

    public List<ApplicationService> getServices() { return services; }

    public void setServices(List<ApplicationService> services) { this.services = services; }

    /**
     * Discovered service name to host, filled by DiscoverableServiceManager.
     */
    public Map<String, String> getServiceAddresses() { return serviceAddresses; }

    // Translations

    public Map<String, String> getTranslations() { return translations; }

    public void setTranslations(Map<String, String> translations) { this.translations = new HashMap<>(translations); }

    public HashMap<String, String> translations() { return translations; }

    public HashMap<String, String> replacements() { return translations; }

    public HashMap<String, String> getLocalizations() { return translations; }

    public HashMap<String, String> getResourceCache() { return translations; }

    public HashMap<String, String> getDefaultTranslations() { return defaultTranslations; }

    // Register fields (ProfileFields)

    public Field getRegisterFields() { return registerFields; }

    public void setRegisterFields(Field registerFields) { this.registerFields = registerFields; }

    public Field getField() { return registerFields; }

    public void setField(Field field) { this.registerFields = field; }

    // Push token

    public void setFcmToken(String fcmToken) { this.fcmToken = fcmToken; }

    public String getFbToken() { return fcmToken; }

    // The signed-in user

    public UserProfileService getUserProfileService() { return userProfileService; }

    public UserProfileService getUserManager() { return userProfileService; }

    public UserProfileService getUserSession() { return userProfileService; }

    public UserProfileService getSession() { return userProfileService; }

    public UserProfileService getAuthManager() { return userProfileService; }

    public UserProfileService getCurrentUser() { return userProfileService; }

    public UserProfileService getDataStore() { return userProfileService; }

    public UserProfileService getUserSettings() { return userProfileService; }

    public UserProfile getUserProfile() { return userProfileService.getUserProfileFromRealm(); }

    public UserProfile getCurrentProfile() { return userProfileService.getUserProfileFromRealm(); }

    public SignInResponse currentUser() { return userProfileService.getUserFromRealm(); }

    /**
     * The LRS agent handed out at sign-in (endpoint, auth token, actor), or null when signed out.
     */
    public Agent getLrsConfig() {
        SignInResponse user = currentUser();
        return user != null ? user.getLrsConfig() : null;
    }

    public MilerenApplication getTincanService() { return this; }

    public MilerenApplication getConfigManager() { return this; }

    // Stores and services

    public RealmStore getRealmStore() { return realmStore; }

    public RealmStore getRealmManager() { return realmStore; }

    public RealmStore getRecordStore() { return realmStore; }

    public RealmStore getDatabaseManager() { return realmStore; }

    public CatalogueService getCatalogueService() { return catalogueService; }

    public CatalogueService getContentStore() { return catalogueService; }

    public CatalogueService getDataManager() { return catalogueService; }

    public DownloadManager getDownloadManager() { return downloadManager; }

    public DownloadManager getDownload() { return downloadManager; }

    public StatementCacheService getStatementCacheService() { return statementCacheService; }

    public StatementCacheService getStatementCache() { return statementCacheService; }

    public StatementCacheService getTincanSync() { return statementCacheService; }

    public StateCacheService getStateCacheService() { return stateCacheService; }

    public StateCacheService getStateCache() { return stateCacheService; }
}
