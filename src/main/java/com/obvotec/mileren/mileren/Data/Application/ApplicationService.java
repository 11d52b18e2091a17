/*
 * Carries the address and port of one instance of a catalogued service, parsed by Gson and stored
 * as a Realm object.
 */
package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One entry of Consul's catalog for a service (v1/catalog/service/{service}?tag={env}).
 */
@Keep
public class ApplicationService extends RealmObject {
	@SerializedName("ServiceAddress")
	private String serviceAddress;
	/**
	 * Gson fills these fields from the capitalised keys Consul returns, which the camel-case field
	 * names would not match without the annotations.
	 */
	@SerializedName("ServicePort")
	private String servicePort;

	public final String getServiceAddress() { return this.serviceAddress; }

	public final String getServicePort() { return this.servicePort; }
}
