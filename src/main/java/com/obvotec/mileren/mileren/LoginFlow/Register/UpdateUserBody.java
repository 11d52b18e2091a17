/*
 * Request body for updating an existing user: params holds action "update" and uid set to the
 * given username, and profile is the caller's map of fields to change, kept by reference.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public final class UpdateUserBody implements Serializable {

   private HashMap<String, Object> params = new HashMap<>();
   private HashMap<String, Object> profile = new HashMap<>();

   public UpdateUserBody(HashMap<String, Object> profile, String username) {

      params.put("action", "update");
      params.put("uid", username);
      this.profile = profile;
   }

   public final HashMap<String, Object> getParams() {
      return params;
   }

   public final HashMap<String, Object> getProfile() {
      return profile;
   }

   /**
    * Replacing params drops the action and uid entries set by the constructor.
    */
   public final void setParams(HashMap<String, Object> params) {
      Intrinsics.checkParameterIsNotNull(params, "<set-?>");
      this.params = params;
   }

   public final void setProfile(HashMap<String, Object> profile) {
      Intrinsics.checkParameterIsNotNull(profile, "<set-?>");
      this.profile = profile;
   }
}
