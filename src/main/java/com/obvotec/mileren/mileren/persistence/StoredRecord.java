package com.obvotec.mileren.mileren.persistence;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Realm-stored text value with a count
 */
public class StoredRecord extends RealmObject implements RealmModel, Serializable {

  @PrimaryKey
  private String value;
  private int count;

  /**
   * The proxy check attaches Realm's object context when Realm created the instance; a plain new
   * object skips it.
   */
  public StoredRecord() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Starts value as an empty string through its setter, so an unset value reads back as ""
    // rather than null.
    realmSet$value("");
  }

  //
  // Getters
  //

  public String realmGet$value() {
    return value;
  }

  public int realmGet$count() {
    return count;
  }

  //
  // Setters
  //

  public void realmSet$value(String value) {
    this.value = value;
  }

  public void realmSet$count(int count) {
    this.count = count;
  }

  //
  // Camel-Style Def's
  //

  public final int getCount() {
    // Goes through realmGet$count() rather than the field so a Realm proxy override of it is used.
    return realmGet$count();
  }

  /**
   * Routes through realmSet$value so a Realm proxy can intercept the write.
   */
  public final void setValueText(String text) {
    realmSet$value(text);
  }

  public final void setCountValue(int count) {
    realmSet$count(count);
  }

}
