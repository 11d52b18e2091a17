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
   * One shared builder; its constructor is private, so this is the only instance.
   */
  public static final KeyBuilder KEY_BUILDER = new KeyBuilder();

  private String activityId;
  /**
   * Holds the joined key from buildStateKey; it is not updated when activityId, stateId or
   * registration change later.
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
    // Activity, state and registration start as empty strings, so a fresh key is "||" and never
    // contains "null".
    J0("");
    M0("");
    realmSet$registration("");
  }

  //
  // Getters
  //

  public Date p() { return timestamp; }

  public String a0() { return stateId; }

  public String e() { return activityId; }

  public String W() { return result; }

  public String L() { return title; }

  public String c() { return stateKey; }

  //
  // Setters
  //

  public void J0(String activityId) {
    this.activityId = activityId;
  }

  public void L0(String title) {
    this.title = title;
  }

  public void M0(String stateId) {
    this.stateId = stateId;
  }

  public void N0(String result) {
    this.result = result;
  }

  public void O0(Date timestamp) {
    this.timestamp = timestamp;
  }

  public void K0(String stateKey) {
    this.stateKey = stateKey;
  }

  // Sets the state key from activity, state and registration
  public final void buildStateKey() {
    // isManaged returns false if the model isn't stored in realm
    if (!isManaged()) {
      // For example, activity "a1", state "s2" and registration "r3" give "a1|s2|r3".
      K0(KEY_BUILDER.buildKey(this.e(), this.a0(), this.realmGet$registration()));
    }
  }

  //
  // Camel-Style Def's
  //

  public final String getActivityId() {
    return e();
  }

  public final void setActivityId(String activityId) {
    J0(activityId);
  }

  public final String getTitle() {
    return L();
  }

  public final void setTitle(String title) {
    L0(title);
  }

  /** The state document is kept in title. */
  public final String getStateBody() {
    return L();
  }

  public final String getStateId() {
    return a0();
  }

  public final void setStateId(String stateId) {
    M0(stateId);
  }

  public final String getResult() {
    return W();
  }

  public final void setResult(String result) {
    N0(result);
  }

  public final Date getTimestamp() {
    return p();
  }

  public final void setTimestamp(Date timestamp) {
    O0(timestamp);
  }

  public String realmGet$registration() {
    return registration;
  }

  public void realmSet$registration(String value) {
    registration = value;
  }

  public final void setRegistration(String s) {
    realmSet$registration(s);
  }

  // Joins activity, state and registration with '|'
  public static final class KeyBuilder {
    private KeyBuilder() {
    }

    /**
     * Values that contain '|' can give the same key for different inputs, as ("a|b","c","") and
     * ("a","b|c","") both give "a|b|c|".
     */
    public final String buildKey(String activityId, String stateId, String registration) {
      return activityId + '|' + stateId + '|' + registration;
    }

    /** The name the state cache uses for buildKey. */
    public final String createKey(String activityId, String stateId, String registration) {
      return buildKey(activityId, stateId, registration);
    }

  }

}
