package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import io.realm.RealmObject;

/**
 * The Consul key app/<app>/scope: which tenant this build serves, its service environment tag, the
 * papi credentials, the signing key and the registration and SSO settings.
 */
@Keep
public class ApplicationScope extends RealmObject {
	private String name;
	private String env;
	private String host;
	private String credentials;
	private String apiKey;
	private String registration;
	private String ssoTenant;
	private String ssoClient;
	private String ssoConnection;

	public final String getName() { return this.name; }

	public final String getEnv() { return this.env; }

	public final String getHost() { return this.host; }

	public final String getCredentials() { return this.credentials; }

	public final String getApiKey() { return this.apiKey; }

	/**
	 * "usernameIsEmail" when the username doubles as the mail address; empty when registration is off.
	 */
	public final String getRegistration() { return this.registration; }

	public final String getSsoTenant() { return this.ssoTenant; }

	public final String getSsoClient() { return this.ssoClient; }

	public final String getSsoConnection() { return this.ssoConnection; }
}
