/*
 * Holds a user's contact and personal details as a Realm object that Gson can fill from JSON and
 * Java can serialize. The constructor sets all fifteen string fields to an empty string, so a
 * reader sees null only if a setter or the deserializer puts one there. Reads go through the
 * realmGet$ accessors, while writes use plain setters except for name and username, which have
 * only realmSet$ writers.
 */
package com.obvotec.mileren.mileren.Data.User;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.RealmObject;

import java.io.Serializable;

public class UserDetails extends RealmObject implements RealmModel, Serializable {
	private String address1;
	private String address2;
	private String city;
	/**
	 * The JSON key "mail" fills this field, and forename, surname and name are mapped by explicit
	 * keys in the same way.
	 */
	@SerializedName("mail")
	private String mail;
	private String postcode;
	@SerializedName("forename")
	private String forename;
	private String country;
	private String phone;
	private String mobile;
	private String gender;
	/**
	 * The date of birth is kept as free text, and nothing here checks its format.
	 */
	private String dateOfBirth;
	@SerializedName("surname")
	private String surname;
	private String title;
	@SerializedName("name")
	private String name;
	private String username;
	
	/**
	 * Because this no-argument constructor exists, Gson runs it before filling fields, so keys
	 * missing from the JSON keep the empty string set here.
	 */
	public UserDetails() {
		this.realmSet$name("");
		this.setMail("");
		this.setForename("");
		this.setSurname("");
		this.setAddress1("");
		this.setAddress2("");
		this.setCity("");
		this.setPostcode("");
		this.setCountry("");
		this.setPhone("");
		this.setMobile("");
		this.setGender("");
		this.setDateOfBirth("");
		this.setTitle("");
		this.realmSet$username("");
	}
	
	public String realmGet$postcode() {
		return this.postcode;
	}
	
	public String realmGet$mail() {
		return this.mail;
	}
	
	public String realmGet$country() {
		return this.country;
	}
	
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public String realmGet$surname() {
		return this.surname;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	
	public void setForename(String forename) {
		this.forename = forename;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String realmGet$address1() {
		return this.address1;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	
	public void setSurname(String surname) {
		this.surname = surname;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String realmGet$city() {
		return this.city;
	}
	
	public String realmGet$title() {
		return this.title;
	}
	
	public String realmGet$forename() {
		return this.forename;
	}
	
	public String realmGet$mobile() {
		return this.mobile;
	}
	
	public String realmGet$dateOfBirth() {
		return this.dateOfBirth;
	}
	
	/**
	 * Returns the JSON "name" value, which is separate from forename and surname; nothing here
	 * combines them.
	 */
	public String realmGet$name() {
		return this.name;
	}
	
	public String realmGet$username() {
		return this.username;
	}
	
	public void realmSet$name(String name) {
		this.name = name;
	}
	
	public void realmSet$username(String username) {
		this.username = username;
	}
	
	public String realmGet$gender() {
		return this.gender;
	}
	
	public String realmGet$address2() {
		return this.address2;
	}
	
	public String realmGet$phone() {
		return this.phone;
	}
}
