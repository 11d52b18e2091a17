/*
 * Stores one tag name as a Realm record, read and written through realmGet$name and realmSet$name.
 * The constructor gives the name a fixed non-empty default rather than leaving it null.
 */
package com.obvotec.mileren.mileren.model;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Tag extends RealmObject implements RealmModel {
    private String name;

    public Tag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name("adfa");
    }

    public String realmGet$name() {
        return this.name;
    }

    public void realmSet$name(String str) {
        this.name = str;
    }
}
