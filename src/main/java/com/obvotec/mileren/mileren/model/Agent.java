/*
 * Keeps an endpoint, an auth token and agent JSON text as one Realm record, mapped to JSON keys of
 * the same names. All three strings start empty. The Factory held in COMPANION builds an Agent
 * whose agent text is a fixed actor object, leaving the endpoint and token empty. getActorJson and
 * getAgent return the same field.
 */
package com.obvotec.mileren.mileren.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This is a Realm model whose fields are also mapped to JSON through Gson. The realmGet$
 * methods are the accessors of its fields.
 */
public class Agent extends RealmObject {

    public static final Factory COMPANION = new Factory(null);

    @SerializedName("agent")
    private String agent;

    @SerializedName("authToken")
    private String authToken;

    @SerializedName("endpoint")
    private String endpoint;

    public Agent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setEndpoint("");
        setAuthToken("");
        setAgent("");
    }

    public String realmGet$agent() {
        return this.agent;
    }

    public final String getAgent() {
        return realmGet$agent();
    }

    /** The actor JSON sent in statements. */
    public final String getActorJson() {
        return getAgent();
    }

    public final String getAuthToken() {
        return realmGet$authToken();
    }

    public final String getEndpoint() {
        return realmGet$endpoint();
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

    public String realmGet$authToken() {
        return this.authToken;
    }

    public String realmGet$endpoint() {
        return this.endpoint;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker argument is ignored; it lets COMPANION be created while the no-argument
         * constructor stays private.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final Agent createDefault() {
            Agent retVal = new Agent();
            // Stored as raw JSON text through updateAgent, which only forwards to setAgent;
            // nothing here parses or checks it.
            retVal.updateAgent("{\"name\":\"sampleapp\",\"objectType\":\"Agent\",\"account\":{\"homePage\":\"https://www.sampleapp.example\",\"name\":\"0,sampleapp\"}}");
            return retVal;
        }
    }
}
