/*
 * Wraps a Realm list of ProfileField entries. A new instance starts with an empty list, and
 * getFields returns that same list for callers to change directly.
 */
package com.obvotec.mileren.mileren.Data.User;

import io.realm.RealmList;
import io.realm.RealmObject;

public class UserFieldList extends RealmObject {
	private RealmList<ProfileField> fields;
	
	public UserFieldList() {
		this.setFields(new RealmList<ProfileField>());
	}
	
	public final RealmList<ProfileField> getFields() {
		return this.realmGet$fields();
	}
	
	public void setFields(RealmList fields) {
		this.fields = fields;
	}
	
	public RealmList realmGet$fields() {
		return this.fields;
	}
}
