/*
 * Describes one catalogue category as a Realm record read from JSON: a name, description, index,
 * thumbnail URL, timestamps and a flag for showing its content in the catalogue. Its primary key
 * lives in a separate key field with no JSON mapping, so it is only filled when code calls setKey
 * or assignKey; the JSON Id is kept apart in id. The constructor sets no defaults, so each field
 * is null or false unless Gson or that code supplies it.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class CatalogueItem extends RealmObject implements RealmModel {

    @PrimaryKey
    private String key;
    @SerializedName("CreatedOn")
    private String createdOn;
    @SerializedName("Description")
    private String description;
    @SerializedName("Id")
    private String id;
    @SerializedName("Index")
    private String index;
    @SerializedName("ModifiedOn")
    private String modifiedOn;
    @SerializedName("Name")
    private String name;
    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;
    /**
     * Stays false when the JSON has no ShowContentInCatalogue key.
     */
    @SerializedName("ShowContentInCatalogue")
    private boolean showInCatalogue;

    public CatalogueItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void assignKey(String primaryKey) {
        this.key = primaryKey;
    }

    public String realmGet$key() {
        return this.key;
    }

    public String realmGet$description() {
        return this.description;
    }

    public String realmGet$index() {
        return this.index;
    }

    public String realmGet$id() {
        return this.id;
    }

    public final String getId() {
        return realmGet$id();
    }

    public String realmGet$modifiedOn() {
        return this.modifiedOn;
    }

    public String realmGet$thumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String realmGet$name() {
        return this.name;
    }

    public final String getName() {
        return realmGet$name();
    }

    public boolean realmGet$showInCatalogue() {
        return this.showInCatalogue;
    }

    public String realmGet$createdOn() {
        return this.createdOn;
    }

    /**
     * Forwards to assignKey, so both names write the same primary key field.
     */
    public final void setKey(String primaryKey) {
        assignKey(primaryKey);
    }
}
