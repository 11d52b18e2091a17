package com.obvotec.mileren.mileren.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v1;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This is a Realm model whose fields are also mapped to JSON through Gson. The single-letter
 * overrides are the accessors required by the Realm interface it implements.
 */
public class Agent extends RealmObject implements v1 {

    public static final Factory COMPANION = new Factory(null);

    @SerializedName("agent")
    private String agent;

    @SerializedName("authToken")
    private String authToken;

    @SerializedName("endpoint")
    private String endpoint;

    /**
     * On a Realm proxy, the object context is injected before anything else runs. The fields are
     * then set to empty strings, so the getters never return null for a newly built object.
     */
    public Agent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setEndpoint("");
        setAuthToken("");
        setAgent("");
    }

    @Override
    public String C0() {
        return this.agent;
    }

    public final String getAgent() {
        return C0();
    }

    public final String getAuthToken() {
        return f0();
    }

    public final String getEndpoint() {
        return o0();
    }

    public void setAgent(String str) {
        this.agent = str;
    }

    public void setAuthToken(String str) {
        this.authToken = str;
    }

    public void setEndpoint(String str) {
        this.endpoint = str;
    }

    public final void updateAgent(String str) {
        setAgent(str);
    }

    @Override
    public String f0() {
        return this.authToken;
    }

    @Override
    public String o0() {
        return this.endpoint;
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * This builds an Agent whose endpoint and token are empty and whose agent field holds the
         * fixed JSON text below, stored as a raw string.
         */
        public final Agent createDefault() {
            Agent retVal = new Agent();
            retVal.updateAgent("{\"name\":\"sampleapp\",\"objectType\":\"Agent\",\"account\":{\"homePage\":\"https://www.sampleapp.example\",\"name\":\"0,sampleapp\"}}");
            return retVal;
        }
    }
}
