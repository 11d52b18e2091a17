/*
 * Pairs a label with a value as a small Realm record, the element type of ItemCollection's sort
 * list. Both strings start empty in the constructor and are read and written only through the
 * accessor methods.
 */
package com.obvotec.mileren.mileren.course;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Reference extends RealmObject {

    private String label;
    private String value;

    public Reference() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setLabel("");
        setValue("");
    }

    public String realmGet$label() {
        return this.label;
    }

    public final String getLabel() {
        return realmGet$label();
    }

    public String realmGet$value() {
        return this.value;
    }

    public final String getValue() {
        return realmGet$value();
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
