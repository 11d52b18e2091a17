/*
 * Describes a collection of announcements as a Realm record read from JSON: a title, a source, a
 * filter whose argument sits in params, a list of sort references and the stored items. Alongside
 * the stored items it keeps a separate transient loadedItems list, which Gson and Java
 * serialization skip. getItems returns that transient list, while getStoredItems returns the list
 * filled from JSON. The constructor gives the strings empty values and both sort and loadedItems
 * new empty lists, but leaves items null until it is filled.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ItemCollection extends RealmObject implements Serializable {

    @SerializedName("filter")
    private String filter;
    private transient RealmList<Announcement> loadedItems;
    @SerializedName("params")
    private String params;

    @SerializedName("items")
    private RealmList<Announcement> items;
    @SerializedName("source")
    private String source;
    @SerializedName("sort")
    private RealmList<Reference> sort;
    @SerializedName("title")
    private String title;

    public ItemCollection() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$title("");
        realmSet$source("");
        setFilter("");
        setParams("");
        setSort(new RealmList<>());
        loadedItems = new RealmList<>();
    }

    public RealmList realmGet$items() {
        return this.items;
    }

    public String realmGet$filter() {
        return this.filter;
    }

    public final String getFilter() {
        return realmGet$filter();
    }

    public RealmList realmGet$sort() {
        return this.sort;
    }

    public final RealmList<Reference> getSort() {
        return realmGet$sort();
    }

    public String realmGet$source() {
        return this.source;
    }

    public final String getSource() {
        return realmGet$source();
    }

    public String realmGet$title() {
        return this.title;
    }

    public final String getTitle() {
        return realmGet$title();
    }

    public String realmGet$params() {
        return this.params;
    }

    public final String getParams() {
        return realmGet$params();
    }

    /** The filter's argument (for "category" the name, for "first" the count) is kept in params. */
    public final String getFilterValue() {
        return getParams();
    }

    /**
     * Returns the transient loaded list, not the JSON items; callers that need the parsed items
     * must use getStoredItems.
     */
    public final RealmList<Announcement> getItems() {
        return this.loadedItems;
    }

    /**
     * May return null, since the constructor never sets items.
     */
    public final RealmList<Announcement> getStoredItems() {
        return realmGet$items();
    }

    public void realmSet$source(String str) {
        this.source = str;
    }

    public void realmSet$title(String str) {
        this.title = str;
    }

    public void setFilter(String str) {
        this.filter = str;
    }

    public void setParams(String str) {
        this.params = str;
    }

    public void setSort(RealmList list) {
        this.sort = list;
    }
}
