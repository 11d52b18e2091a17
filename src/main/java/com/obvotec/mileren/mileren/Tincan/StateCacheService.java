/*
 * Caches activity states in Realm for the signed-in user and syncs them with an LRS.
 * setCachedState and getCachedState read and write single states locally, each with a short-lived
 * Realm instance. syncState uploads every cached state as one nested JSON document, then fetches
 * the remote states and replaces the whole local cache with them. A syncing flag stops overlapping
 * syncs, and the caller's callback is invoked on every path, whether the sync succeeds, fails or
 * is skipped.
 */
package com.obvotec.mileren.mileren.Tincan;

import android.util.Log;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.model.Agent;
import com.obvotec.mileren.mileren.tracking.ActivityState;
import com.obvotec.mileren.mileren.network.lrs.LrsClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * State cache service
 */
public final class StateCacheService {
    private final MilerenApplication application;
    /**
     * Captured once from the application's Realm store; every Realm instance in this class is
     * opened with it.
     */
    private final RealmConfiguration realmConfiguration;

    /**
     * Open only during a sync; buildStateDocument needs it, and it is closed when the fetch
     * succeeds.
     */
    private Realm realm;

    private static final String TAG = "StateCacheService";

    /**
     * Set under the object lock in syncState and cleared in the network callbacks.
     */
    private boolean syncing;

    public StateCacheService(MilerenApplication application) {
        this.application = application;
        this.realmConfiguration = application.getRealmStore().getRealmConfiguration();
    }


    // Groups the cached states by activity id, then by state id
    private JsonObject buildStateDocument() {
        // Example: states (a1,s1), (a1,s2), (a2,s1) give
        // {"a1":{"s1":{…},"s2":{…}},"a2":{"s1":{…}}}, where each inner object holds the title as
        // "document", the result as "documentType" and the timestamp.
        final JsonObject stateDocument = new JsonObject();

        for (ActivityState activityState : realm.where(ActivityState.class).findAll().sort("activityId")) {
            JsonObject activity;
            // The has() check keeps the grouping correct even without the sort; a repeated
            // activity id reuses its existing object.
            if (!stateDocument.has(activityState.getActivityId())) {
                activity = new JsonObject();
                stateDocument.add(activityState.getActivityId(), activity);
            } else {
                activity = stateDocument.getAsJsonObject(activityState.getActivityId());
            }

            JsonObject state = new JsonObject();

            state.addProperty("document", activityState.getTitle());
            state.addProperty("documentType", activityState.getResult());
            Date date = activityState.getTimestamp();
            // A cached state without a timestamp throws NullPointerException.
            if (date != null)
                state.addProperty("timestamp", date.toString());
            else
                throw new NullPointerException();

            if (activity != null)
                activity.add(activityState.getStateId(), state);
            else
                throw new NullPointerException();

        }

        Log.i(TAG, "SyncState: Generated state document: " + stateDocument);

        return stateDocument;
    }

    private void replaceStates(final List<ActivityState> states) {
        // try-with-resources closes this instance once the transaction returns.
        try (Realm r = Realm.getInstance(realmConfiguration)) {
            r.executeTransaction(new ReplaceStatesTransaction(r.where(ActivityState.class).findAll(), states));
        }
    }

    /**
     * Returns null when signed out or when no state matches the key. Otherwise it returns a new
     * unmanaged copy holding only the title and result, since the managed object becomes unusable
     * when its Realm closes.
     */
    public final ActivityState getCachedState(String activityId, String stateId, String registration) {
        if (!application.getUserProfileService().isSignedIn()) {
            return null;
        } else {
            ActivityState resultState;
            try (Realm r = Realm.getInstance(realmConfiguration)) {
                RealmQuery query = r.where(ActivityState.class);
                query.equalTo("stateKey", ActivityState.KEY_BUILDER.createKey(activityId, stateId, registration));
                ActivityState state = (ActivityState) query.findFirst();
                if (state != null) {
                    resultState = new ActivityState();
                    resultState.setTitle(state.getTitle());
                    resultState.setResult(state.getResult());
                } else {
                    resultState = null;
                }
            }

            Log.i(TAG, "GetCachedState: Getting state for " + activityId + " with id " + stateId + " value: " + (resultState == null ? " not found" : resultState.getTitle()));

            return resultState;
        }
    }


    /**
     * Does nothing when signed out. The value is stored as the title, the mime type as the result,
     * and the timestamp is set to now.
     */
    public final void setCachedState(String activityId, String stateId, String registration, String mimeType, String stateValue) {
        if (application.getUserProfileService().isSignedIn()) {
            Log.i(TAG, "SetCachedState: Caching state for " + activityId + " with ID " + stateId + " for registration " + registration);
            final ActivityState state = new ActivityState();
            state.setStateId(stateId);
            state.setActivityId(activityId);
            state.setRegistration(registration);
            // The state key is built only after all three parts are set.
            state.buildStateKey();
            state.setResult(mimeType);
            state.setTitle(stateValue);
            state.setTimestamp(new Date());

            try (Realm r = Realm.getInstance(realmConfiguration)) {
                r.executeTransaction(new SaveStateTransaction(state));
            }

        }
    }

    public final void syncState(final Function0<Unit> stateCacheServiceCallback) {
        // The check outside the lock skips locking in the common case; the second check inside the
        // lock makes sure only one caller sets the flag and continues.
        if (!syncing && application.getUserProfileService().isSignedIn()) {
            synchronized (this) {
                if (syncing)
                    return;
                syncing = true;
            }

            Log.i(TAG, "SyncState: Starting state sync");
            // Opened for buildStateDocument and held in the field until the fetch succeeds.
            realm = Realm.getInstance(realmConfiguration);
            Agent agent = application.getUserProfileService().getUserFromRealm().getLrsConfig();

            final LrsClient lrsClient = new LrsClient(agent);
            // Local states are uploaded before the remote ones are fetched, so the remote set
            // already includes local changes when it replaces the cache.
            lrsClient.postStates(buildStateDocument(), new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "onResponse: Error setting state");
                        // On failure the callback still runs, so callers waiting on it go on.
                        syncing = false;
                        stateCacheServiceCallback.invoke();
                    } else {
                        Log.i(TAG, "onResponse: uploaded local states");
                        lrsClient.fetchStates(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (!response.isSuccessful()) {
                                    syncing = false;
                                    stateCacheServiceCallback.invoke();
                                    return;
                                }
                                Log.i(TAG, "onResponse: " + response.body().toString());

                                final List states = new ArrayList();
                                // The response has the same nesting as the uploaded document:
                                // activity id, then state id, then the state object.
                                for (Map.Entry<String, JsonElement> activity : response.body().entrySet()) {
                                    String activityId = activity.getKey();
                                    for (Map.Entry<String, JsonElement> state : activity.getValue().getAsJsonObject().entrySet()) {
                                        String stateId = state.getKey();
                                        JsonObject stateDocument = state.getValue().getAsJsonObject();
                                        JsonElement document = stateDocument.get("document");

                                        ActivityState activityState = new ActivityState();
                                        activityState.setActivityId(activityId);
                                        activityState.setStateId(stateId);
                                        // A missing or JSON-null document becomes a null title.
                                        activityState.setTitle(document != null && !document.isJsonNull() ? document.getAsString() : null);
                                        JsonElement documentType = stateDocument.get("documentType");
                                        activityState.setResult(documentType.getAsString());
                                        // Fetched states get the current time, not a time from the
                                        // server.
                                        activityState.setTimestamp(new Date());
                                        activityState.buildStateKey();
                                        states.add(activityState);
                                    }
                                }

                                // Uses its own Realm instance, which is separate from the realm
                                // field.
                                replaceStates(states);
                                Log.i(TAG, "onResponse: state sync complete");
                                syncing = false;
                                // The field is closed and cleared only on this success path.
                                if (realm != null) {
                                    realm.close();
                                    realm = null;
                                }
                                stateCacheServiceCallback.invoke();
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                syncing = false;
                                stateCacheServiceCallback.invoke();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    syncing = false;
                    stateCacheServiceCallback.invoke();
                }
            });
        } else {
            // Invoked immediately when a sync is already running or the user is signed out, so
            // callers never wait.
            stateCacheServiceCallback.invoke();
        }
    }
}
