/*
 * Realm entity for the tracked state of one activity for one registration. Its primary key,
 * stateKey, joins activityId, stateId and registration. The constructor sets those three parts to
 * empty strings. buildStateKey must run after they are set and before Realm manages the object,
 * because it does nothing on a managed object. The camel-case accessors go through the realmGet$
 * and realmSet$ methods so a Realm proxy can serve them.
 */
package com.obvotec.mileren.mileren.tracking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.Date;

/**
 * Tracking state of an activity, keyed by activity, state and registration
 */
public class ActivityState extends RealmObject implements Serializable {

  /**
   * This shared instance is the only KeyBuilder, because the constructor is private.
   */
  public static final KeyBuilder KEY_BUILDER = new KeyBuilder();

  private String activityId;
  /**
   * stateKey stays null until buildStateKey runs. Objects with equal activity, state and
   * registration get equal keys.
   */
  @PrimaryKey
  public String stateKey;
  private String title;
  private String stateId;
  private String result;
  private Date timestamp;

  private String registration;

  public ActivityState() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Since these parts default to empty strings, an unset part gives an empty segment: only
    // activity a1 set yields "a1||".
    realmSet$activityId("");
    realmSet$stateId("");
    realmSet$registration("");
  }

  //
  // Getters
  //

  public Date realmGet$timestamp() { return timestamp; }

  public String realmGet$stateId() { return stateId; }

  public String realmGet$activityId() { return activityId; }

  public String realmGet$result() { return result; }

  public String realmGet$title() { return title; }

  public String realmGet$stateKey() { return stateKey; }

  //
  // Setters
  //

  public void realmSet$activityId(String activityId) {
    this.activityId = activityId;
  }

  public void realmSet$title(String title) {
    this.title = title;
  }

  public void realmSet$stateId(String stateId) {
    this.stateId = stateId;
  }

  public void realmSet$result(String result) {
    this.result = result;
  }

  public void realmSet$timestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public void realmSet$stateKey(String stateKey) {
    this.stateKey = stateKey;
  }

  // Sets the state key from activity, state and registration
  public final void buildStateKey() {
    // isManaged returns false if the model isn't stored in realm
    if (!isManaged()) {
      // For example, activity a1, state s2 and registration r3 give "a1|s2|r3". The key is then
      // fixed. Changing a part later has no effect on it until buildStateKey runs again on an
      // unmanaged object.
      realmSet$stateKey(KEY_BUILDER.buildKey(this.realmGet$activityId(), this.realmGet$stateId(), this.realmGet$registration()));
    }
  }

  //
  // Camel-Style Def's
  //

  public final String getActivityId() {
    return realmGet$activityId();
  }

  public final void setActivityId(String activityId) {
    realmSet$activityId(activityId);
  }

  public final String getTitle() {
    return realmGet$title();
  }

  public final void setTitle(String title) {
    realmSet$title(title);
  }

  /** The state document is kept in title. */
  public final String getStateBody() {
    return realmGet$title();
  }

  public final String getStateId() {
    return realmGet$stateId();
  }

  public final void setStateId(String stateId) {
    realmSet$stateId(stateId);
  }

  public final String getResult() {
    return realmGet$result();
  }

  public final void setResult(String result) {
    realmSet$result(result);
  }

  public final Date getTimestamp() {
    return realmGet$timestamp();
  }

  public final void setTimestamp(Date timestamp) {
    realmSet$timestamp(timestamp);
  }

  public String realmGet$registration() {
    return registration;
  }

  public void realmSet$registration(String value) {
    registration = value;
  }

  /**
   * There is no camel-case getter for registration; it is read through realmGet$registration.
   */
  public final void setRegistration(String s) {
    realmSet$registration(s);
  }

  // Joins activity, state and registration with '|'
  public static final class KeyBuilder {
    private KeyBuilder() {
    }

    public final String buildKey(String activityId, String stateId, String registration) {
      // String concatenation turns a null part into "null". Parts that contain '|' can join to the
      // same key, so ("a|b","c","d") and ("a","b|c","d") both give "a|b|c|d".
      return activityId + '|' + stateId + '|' + registration;
    }

    /** The name the state cache uses for buildKey. */
    public final String createKey(String activityId, String stateId, String registration) {
      return buildKey(activityId, stateId, registration);
    }

  }

}
