/*
 * Stores an app link as a Realm record with a public url field, which has only a realmGet$
 * accessor, and a phoneApp field read from the JSON key PhoneApp. The constructor sets phoneApp to
 * an empty string, while url stays null until assigned.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class AppLink extends RealmObject implements RealmModel, Serializable {

    public String url;
    @SerializedName("PhoneApp")
    private String phoneApp;

    public AppLink() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setPhoneApp("");
    }

    public String realmGet$phoneApp() {
        return this.phoneApp;
    }

    public final String getPhoneApp() {
        return realmGet$phoneApp();
    }

    public String realmGet$url() {
        return this.url;
    }

    public void setPhoneApp(String str) {
        this.phoneApp = str;
    }
}
