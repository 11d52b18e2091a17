/*
 * Groups catalogue categories and course items under one primary key for storage in Realm, with
 * the two lists filled from the JSON keys Categories and Items. It implements RealmModel directly
 * rather than extending RealmObject. The constructor gives id an empty string and categories an
 * empty list but leaves items unset.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public class Catalogue implements Serializable, RealmModel {

    @PrimaryKey
    private String id;
    @SerializedName("Categories")
    private RealmList<CatalogueItem> categories;
    @SerializedName("Items")
    public RealmList<Course> items;

    public Catalogue() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId("");
        setCategories(new RealmList<>());
    }

    public RealmList realmGet$categories() {
        return this.categories;
    }

    public final RealmList<CatalogueItem> getCategories() {
        return realmGet$categories();
    }

    public String realmGet$id() {
        return this.id;
    }

    public RealmList realmGet$items() {
        return this.items;
    }

    /**
     * Until JSON or Realm fills items, this getter throws an uninitialized-property exception
     * instead of returning null; the throw null after it is never reached.
     */
    public final RealmList<Course> getItems() {
        RealmList list = realmGet$items();
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("items");
            throw null;
        }
        return list;
    }

    public void setCategories(RealmList list) {
        this.categories = list;
    }

    public void setId(String str) {
        this.id = str;
    }

}
