/*
 * Keeps a user profile as an ordered map of field names to JSON values, plus a UserParams block,
 * filled from the "profile" and "params" keys. The named getters read fixed map keys such as
 * "mail", "forename", "surname" and "username" and turn each value into text with String.valueOf.
 * checkuserIsValid checks the map against registration field definitions. params has no default,
 * so getParams and getRef throw until setParams or deserialization supplies it.
 */
package com.obvotec.mileren.mileren.Data.User;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.LoginFlow.Register.FieldDefinition;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmModel;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

@Keep
public class UserProfile extends RealmObject implements RealmModel, Serializable {
	
	/**
	 * The LinkedHashMap keeps the JSON key order. Values stay untyped objects, so a number arrives
	 * as whatever Gson built for it and not as a string.
	 */
	@SerializedName("profile")
	private LinkedHashMap<String, Object> profile;
	@SerializedName("params")
	public UserParams params;
	
	public UserProfile() {
		this.profile = new LinkedHashMap<String, Object>();
	}
	
	/**
	 * Returns false at the first mandatory field whose map value prints as an empty string, and
	 * true once all fields are checked; optional fields are skipped. For example, a mandatory
	 * "surname" stored as "" gives false.
	 */
	public final boolean checkuserIsValid(ArrayList<FieldDefinition> fields) {
		Intrinsics.checkParameterIsNotNull(fields, "fields");
		Iterator iterator = fields.iterator();
		boolean valid;
		
		while(true) {
			if (iterator.hasNext()) {
				FieldDefinition field = (FieldDefinition)iterator.next();
				if (!field.isMandatory()) {
					continue;
				}
				
				Object value = this.profile.get(field.getName());
				if (String.valueOf(value).length() != 0) {
					continue;
				}
				
				valid = false;
				break;
			}
			valid = true;
			break;
		}
		return valid;
	}
	
	public final String getEmail() {
		return String.valueOf(this.profile.get("mail"));
	}
	
	public final String getForname() {
		return String.valueOf(this.profile.get("forename"));
	}
	
	/**
	 * Joins forename and surname with one space, so "Sam" and "Lee" give "Sam Lee".
	 */
	public final String getName() {
		return this.profile.get("forename") + " " + this.profile.get("surname");
	}
	
	/**
	 * Throws Kotlin's uninitialized-property exception when params is null instead of returning
	 * null.
	 */
	public final UserParams getParams() {
		UserParams userParams = this.realmGet$params();
		if (userParams == null) {
			Intrinsics.throwUninitializedPropertyAccessException("params");
		}
		
		return userParams;
	}
	
	public final LinkedHashMap<String, Object> getProfile() {
		return this.profile;
	}
	
	public final String getRef() {
		UserParams userParams = this.realmGet$params();
		if (userParams == null) {
			Intrinsics.throwUninitializedPropertyAccessException("params");
		}
		
		return userParams.getRef();
	}
	
	public final String getSurname() {
		return String.valueOf(this.profile.get("surname"));
	}
	
	public final String getUsername() {
		return String.valueOf(this.profile.get("username"));
	}
	
	public UserParams realmGet$params() {
		return this.params;
	}
	
	public void realmSet$params(UserParams params) {
		this.params = params;
	}
	
	public final void setEmail(String email) {
		Intrinsics.checkParameterIsNotNull(email, "email");
	}
	
	public final void setForname(String forname) {
		Intrinsics.checkParameterIsNotNull(forname, "forname");
	}
	
	public final void setName(String name) {
		Intrinsics.checkParameterIsNotNull(name, "name");
	}
	
	public final void setParams(UserParams params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.realmSet$params(params);
	}
	
	public final void setProfile(LinkedHashMap<String, Object> profile) {
		Intrinsics.checkParameterIsNotNull(profile, "<set-?>");
		this.profile = profile;
	}
	
	public final void setRef(String ref) {
		Intrinsics.checkParameterIsNotNull(ref, "ref");
	}
	
	public final void setSurname(String surname) {
		Intrinsics.checkParameterIsNotNull(surname, "surname");
	}
	
	public final void setUsername(String username) {
		Intrinsics.checkParameterIsNotNull(username, "username");
	}
}
