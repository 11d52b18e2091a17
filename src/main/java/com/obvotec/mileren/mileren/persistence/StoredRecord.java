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
    G0("");
  }

  //
  // Getters
  //

  public String k() {
    return value;
  }

  public int j() {
    return count;
  }

  //
  // Setters
  //

  public void G0(String value) {
    this.value = value;
  }

  public void F0(int count) {
    this.count = count;
  }

  //
  // Camel-Style Def's
  //

  public final int getCount() {
    // Goes through j() rather than the field so a Realm proxy override of j() is used.
    return j();
  }

  /**
   * Routes through G0 so a Realm proxy can intercept the write.
   */
  public final void setValueText(String text) {
    G0(text);
  }

  public final void setCountValue(int count) {
    F0(count);
  }

}
