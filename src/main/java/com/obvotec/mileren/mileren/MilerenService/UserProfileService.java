/*
 * Reads and writes the signed-in user's data through RealmStore, opening a new store instance in
 * each method. The sign-in response is read by getUserFromRealm and getUserUID, and the user
 * profile by getUserProfileFromRealm, isSignedIn and getUsername. The sign-in response and the
 * username are never returned as null, because each falls back to a default.
 */
package com.obvotec.mileren.mileren.MilerenService;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.Data.User.UserProfile;
import com.obvotec.mileren.mileren.RealmStore;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.SignInResponse;
import com.obvotec.mileren.mileren.model.Agent;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class UserProfileService {

    private MilerenApplication milerenApplication;

    public UserProfileService(MilerenApplication milerenApplication) {
        Intrinsics.checkParameterIsNotNull(milerenApplication, "milerenApplication");
        this.milerenApplication = milerenApplication;
    }

    public final MilerenApplication getMilerenApplication() {
        return this.milerenApplication;
    }

    public final void setMilerenApplication(MilerenApplication milerenApplication) {
        Intrinsics.checkParameterIsNotNull(milerenApplication, "<set-?>");
        this.milerenApplication = milerenApplication;
    }

    /**
     * When nothing is stored, returns a fresh SignInResponse whose LRS config is the default
     * agent, so getUserUID can dereference it without a null check; this fallback is not saved.
     */
    public final SignInResponse getUserFromRealm() {
        RealmStore realmStore = new RealmStore(getMilerenApplication());
        SignInResponse signedInUser = realmStore.getSignedInUser();
        if (signedInUser != null) {
            return signedInUser;
        }
        SignInResponse response = new SignInResponse();
        response.setLrsConfig(Agent.COMPANION.createDefault());
        return response;
    }

    public final UserProfile getUserProfileFromRealm() {
        RealmStore realmStore = new RealmStore(getMilerenApplication());
        return realmStore.getSavedUser();
    }

    /**
     * Signed-in status depends only on whether a user profile is stored.
     */
    public final boolean isSignedIn() {
        return getUserProfileFromRealm() != null;
    }

    public final String getUserUID() {
        SignInResponse userSignInResponse = getUserFromRealm();

        return userSignInResponse.getUserId();
    }

    /**
     * Null arguments to this and the other writer methods fail the Kotlin parameter check before
     * any store is opened.
     */
    public final void storeUserSigninResponse(SignInResponse signInResponse) {
        Intrinsics.checkParameterIsNotNull(signInResponse, "signInResponse");
        new RealmStore(getMilerenApplication()).saveUser(signInResponse);
    }

    public final void updateUser(UserProfile user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        new RealmStore(getMilerenApplication()).updateUserProfile(user);
    }

    public final String getUsername() {
        RealmStore realmStore = new RealmStore(getMilerenApplication());
        UserProfile savedUser = realmStore.getSavedUser();

        // AppUser is returned when no profile is saved or when the saved profile's username is
        // null.
        String username = "AppUser";

        if (savedUser != null){
            String savedUsername = savedUser.getUsername();
            if(savedUsername != null){
                username = savedUsername;
            }
        }
        return username;
    }

    public final void saveUserProfileInfo(UserProfile userProfileProfileInfo) {
        Intrinsics.checkParameterIsNotNull(userProfileProfileInfo, "userProfileProfileInfo");
        new RealmStore(getMilerenApplication()).saveUserProfile(userProfileProfileInfo);
    }
}
