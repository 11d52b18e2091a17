/*
 * Records a prerequisite rule for one item as a Realm record read from JSON: the item id and
 * index, a completion mode, a list of ids under PrerequisiteIDs, a required count and a flag for
 * counting toward completion. parentId and note have no JSON key and are only set in code. The
 * constructor gives all four string fields empty values and prerequisiteIds an empty list, so only
 * the two numbers and the flag fall back to 0 and false.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ItemPrerequisite extends RealmObject implements RealmModel {

    @SerializedName("CompletionMode")
    private String completionMode;
    @SerializedName("Index")
    private int index;
    @SerializedName("ItemId")
    private String itemId;
    private String parentId;
    private String note;
    @SerializedName("PrerequisiteIDs")
    private RealmList<String> prerequisiteIds;
    @SerializedName("IsRequiredForCompletion")
    private boolean requiredForCompletion;
    /**
     * Has no public getter; only realmGet$requiredPrereqCount reads it, and it stays 0 when the
     * JSON omits the key.
     */
    @SerializedName("RequiredPrereqCount")
    private int requiredPrereqCount;

    public ItemPrerequisite() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setParentId("");
        setPrerequisiteIds(new RealmList<>());
        setItemId("");
        setCompletionMode("");
        setNote("");
    }

    public String realmGet$note() {
        return this.note;
    }

    public boolean realmGet$requiredForCompletion() {
        return this.requiredForCompletion;
    }

    public String realmGet$completionMode() {
        return this.completionMode;
    }

    public int realmGet$index() {
        return this.index;
    }

    public final int getIndex() {
        return realmGet$index();
    }

    public String realmGet$itemId() {
        return this.itemId;
    }

    public final String getItemId() {
        return realmGet$itemId();
    }

    public RealmList realmGet$prerequisiteIds() {
        return this.prerequisiteIds;
    }

    /**
     * Returns the field's own list, so adding ids through it changes this record's list.
     */
    public final RealmList<String> getPrerequisiteIds() {
        return realmGet$prerequisiteIds();
    }

    public String realmGet$parentId() {
        return this.parentId;
    }

    public int realmGet$requiredPrereqCount() {
        return this.requiredPrereqCount;
    }

    public void setCompletionMode(String str) {
        this.completionMode = str;
    }

    public void setItemId(String str) {
        this.itemId = str;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setParentId(String str) {
        this.parentId = str;
    }

    public void setPrerequisiteIds(RealmList list) {
        this.prerequisiteIds = list;
    }
}
