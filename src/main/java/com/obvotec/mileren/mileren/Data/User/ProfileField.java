/*
 * Stores one key/value pair of a user profile as a Realm object. Both strings start null because
 * the constructor sets nothing, and assignKey and assignValue forward to the plain setters.
 */
package com.obvotec.mileren.mileren.Data.User;

import io.realm.RealmObject;

public class ProfileField extends RealmObject {
	private String key;
	private String value;
	
	public ProfileField() {
	}
	
	public final String getKey() {
		return this.realmGet$key();
	}
	
	public final String getValue() {
		return this.realmGet$value();
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public final void assignKey(String key) {
		this.setKey(key);
	}
	
	public final void assignValue(String value) {
		this.setValue(value);
	}
	
	public String realmGet$key() {
		return this.key;
	}
	
	public String realmGet$value() {
		return this.value;
	}
}
