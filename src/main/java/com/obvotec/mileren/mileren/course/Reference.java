package com.obvotec.mileren.mileren.course;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.l1;

/**
 * This is a Realm model holding one label and value pair, both starting as empty strings.
 * ItemCollection uses it for its sort list.
 */
public class Reference extends RealmObject implements l1 {

    private String label;
    private String value;

    public Reference() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setLabel("");
        setValue("");
    }

    @Override
    public String c() {
        return this.label;
    }

    public final String getLabel() {
        return c();
    }

    @Override
    public String t() {
        return this.value;
    }

    public final String getValue() {
        return t();
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
