/*
 * Carries the params block of a user profile: the JSON key "uid" fills the username field and
 * "ref" fills ref. Both start as empty strings, so when Gson finds either key missing, that field
 * stays empty.
 */
package com.obvotec.mileren.mileren.Data.User;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.RealmObject;

import java.io.Serializable;

public class UserParams extends RealmObject implements RealmModel, Serializable {
	@SerializedName("uid")
	private String username;
	@SerializedName("ref")
	private String ref;
	
	public UserParams() {
		this.realmSet$ref("");
		this.realmSet$username("");
	}
	
	public final String getRef() {
		return this.realmGet$ref();
	}
	
	public String realmGet$ref() {
		return this.ref;
	}
	
	public String realmGet$username() {
		return this.username;
	}
	
	public void realmSet$ref(String ref) {
		this.ref = ref;
	}
	
	public void realmSet$username(String username) {
		this.username = username;
	}
}
