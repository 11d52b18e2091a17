/*
 * Realm-persisted record of a sign-in result: the scope, the user id, the user name and an Agent
 * configuration. Each property is read and written through realmGet$ and realmSet$ accessors,
 * which a Realm proxy subclass overrides so that managed objects reach the database instead of the
 * plain fields. The typed getters treat null as never initialised and throw, and the setters
 * reject null. A value must therefore be set or loaded before it is read.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.model.Agent;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import kotlin.jvm.internal.Intrinsics;

@Keep
public class SignInResponse extends RealmObject implements RealmModel {
    public String scope;
    public Agent lrsConfig;
    public String userId;
    public String userName;

    /**
     * On a Realm proxy instance the object context is injected at construction so that the proxy's
     * accessors work; a plain instance skips this.
     */
    public SignInResponse() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through the accessor and throws UninitializedPropertyAccessException when no Agent is
     * stored; the three string getters below follow the same pattern.
     */
    public final Agent getLrsConfig() {
        Agent config = realmGet$lrsConfig();
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lrsConfig");
            throw null;
        }
        return config;
    }

    public final void setLrsConfig(Agent lrsConfig) {
        Intrinsics.checkParameterIsNotNull(lrsConfig, "<set-?>");
        realmSet$lrsConfig(lrsConfig);
    }

    public final String getScope() {
        String value = realmGet$scope();
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scope");
            throw null;
        }
        return value;
    }

    public final void setScope(String scope) {
        Intrinsics.checkParameterIsNotNull(scope, "<set-?>");
        realmSet$scope(scope);
    }

    public final String getUserId() {
        String value = realmGet$userId();
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userId");
            throw null;
        }
        return value;
    }

    public final void setUserId(String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        realmSet$userId(userId);
    }

    public final String getUserName() {
        String value = realmGet$userName();
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userName");
            throw null;
        }
        return value;
    }

    public final void setUserName(String userName) {
        Intrinsics.checkParameterIsNotNull(userName, "<set-?>");
        realmSet$userName(userName);
    }

    /**
     * The typed getters and setters go only through these accessors. On a managed object the
     * proxy's overrides replace them, so reading the public fields directly bypasses stored data.
     */
    public Agent realmGet$lrsConfig() {
        return this.lrsConfig;
    }

    public void realmSet$lrsConfig(Agent lrsConfig) {
        this.lrsConfig = lrsConfig;
    }

    public String realmGet$scope() {
        return this.scope;
    }

    public void realmSet$scope(String scope) {
        this.scope = scope;
    }

    public String realmGet$userId() {
        return this.userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public String realmGet$userName() {
        return this.userName;
    }

    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
