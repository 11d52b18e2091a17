/*
 * Request body for creating a user. The constructor fills params with action "create" and sets
 * verify and send_welcome to true. It keeps the given profile map as is and wraps the password as
 * a single "value" entry. groups starts empty and is only filled through setGroups.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public final class RegisterUserBody implements Serializable {

   private HashMap<String, Object> params = new HashMap<>();
   private HashMap<String, String> profile = new HashMap<>();
   private HashMap<String, String> password = new HashMap<>();
   private ArrayList<String> groups = new ArrayList<>();

   public RegisterUserBody(HashMap<String, String> profile, String password) {
      params.put("action", "create");
      params.put("verify", Boolean.TRUE);
      params.put("send_welcome", Boolean.TRUE);
      this.profile = profile;
      // For password "abc" this yields password = {"value": "abc"}; setPassword replaces the whole
      // map, not just the value.
      this.password.put("value", password);
   }

   public final ArrayList<String> getGroups() {
      return groups;
   }

   public final HashMap<String, Object> getParams() {
      return params;
   }

   public final HashMap<String, String> getPassword() {
      return password;
   }

   public final HashMap<String, String> getProfile() {
      return profile;
   }

   public final void setGroups(ArrayList<String> groups) {
      Intrinsics.checkParameterIsNotNull(groups, "<set-?>");
      this.groups = groups;
   }

   /**
    * Replacing params discards the three entries the constructor put in.
    */
   public final void setParams(HashMap<String, Object> params) {
      Intrinsics.checkParameterIsNotNull(params, "<set-?>");
      this.params = params;
   }

   public final void setPassword(HashMap<String, String> password) { this.password = password; }

   public final void setProfile(HashMap<String, String> profile) {

      this.profile = profile;
   }
}
