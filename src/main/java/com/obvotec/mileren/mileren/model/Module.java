/*
 * Holds one module entry as a Realm record keyed by primaryKey, with a title, subtitle,
 * description, footer, numeric id and enabled and read flags. Most fields have a realmGet$
 * accessor, a setter and an update* method that only forwards to the setter. title is written only
 * through realmSet$title and has no public getter. The constructor fills the four text fields with
 * empty strings but leaves primaryKey null, so getPrimaryKey throws until setPrimaryKey or
 * updatePrimaryKey has been called.
 */
package com.obvotec.mileren.mileren.model;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import kotlin.jvm.internal.Intrinsics;

public class Module extends RealmObject implements RealmModel {

    @PrimaryKey
    public String primaryKey;
    private String description;
    private String footer;
    private int id;
    private boolean enabled;
    /**
     * read has no realmGet$ accessor; isRead and setRead use the field directly, unlike the other
     * fields.
     */
    private boolean read;

    private String subtitle;
    private String title;

    public Module() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$title("");
        setDescription("");
        setSubtitle("");
        setFooter("");
    }

    public String realmGet$footer() {
        return this.footer;
    }

    public final String getFooter() {
        return realmGet$footer();
    }

    public String realmGet$primaryKey() {
        return this.primaryKey;
    }

    public String realmGet$subtitle() {
        return this.subtitle;
    }

    public final String getSubtitle() {
        return realmGet$subtitle();
    }

    public int realmGet$id() {
        return this.id;
    }

    public final int getId() {
        return realmGet$id();
    }

    public String realmGet$description() {
        return this.description;
    }

    public final String getDescription() {
        return realmGet$description();
    }

    public String realmGet$title() {
        return this.title;
    }

    /**
     * primaryKey is null after construction, and this getter turns that null into an
     * uninitialized-property exception; the throw null after it is never reached.
     */
    public final String getPrimaryKey() {
        String key = realmGet$primaryKey();
        if (key == null) {
            Intrinsics.throwUninitializedPropertyAccessException("primaryKey");
            throw null;
        }
        return key;
    }

    public boolean realmGet$enabled() {
        return this.enabled;
    }

    public final boolean isEnabled() {
        return realmGet$enabled();
    }

    public void setFooter(String str) {
        this.footer = str;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void realmSet$title(String str) {
        this.title = str;
    }

    public void setPrimaryKey(String str) {
        this.primaryKey = str;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final void updateFooter(String str) {
        setFooter(str);
    }

    public final void updateSubtitle(String str) {
        setSubtitle(str);
    }

    public final void updateId(int value) {
        setId(value);
    }

    public final void updateDescription(String str) {
        setDescription(str);
    }

    public final void updatePrimaryKey(String str) {
        setPrimaryKey(str);
    }

    public final void updateEnabled(boolean value) {
        setEnabled(value);
    }

    public final boolean isRead() { return read; }

    public final void setRead(boolean value) { read = value; }

}
