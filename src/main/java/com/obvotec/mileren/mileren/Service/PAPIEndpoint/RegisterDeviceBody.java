/*
 * Request body for registering a device: the constructor takes platform, name, uid and token,
 * rejects any null, and wraps them in a nested Body object held in params. Getters and setters on
 * Body let a caller read or replace single values after construction. Every setter keeps the
 * non-null rule.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class RegisterDeviceBody {

	private Body params;

	/**
	 * All four parameters are Strings, so swapping two arguments still compiles; keep the order
	 * platform, name, uid, token.
	 */
	public RegisterDeviceBody(
			String platform,
			String name,
			String uid,
			String token
	) {
		Intrinsics.checkParameterIsNotNull(platform, "platform");
		Intrinsics.checkParameterIsNotNull(name, "name");
		Intrinsics.checkParameterIsNotNull(uid, "uid");
		Intrinsics.checkParameterIsNotNull(token, "token");
		// Body repeats the null checks, so a Body built directly is held to the same rule.
		this.params = new Body(platform, name, uid, token);
	}

	public final Body getParams() {
		return this.params;
	}

	/**
	 * Replacing params drops the previous Body entirely.
	 */
	public final void setParams(Body params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}

	@Keep
	public final class Body {

		private String platform;
		private String name;
		private String uid;
		private String token;

		public Body(String platform, String name, String uid, String token) {
			Intrinsics.checkParameterIsNotNull(platform, "platform");
			Intrinsics.checkParameterIsNotNull(name, "name");
			Intrinsics.checkParameterIsNotNull(uid, "uid");
			Intrinsics.checkParameterIsNotNull(token, "token");
			this.platform = platform;
			this.name = name;
			this.uid = uid;
			this.token = token;
		}

		public final String getName() {
			return this.name;
		}

		public final String getPlatform() {
			return this.platform;
		}

		public final String getToken() {
			return this.token;
		}

		public final String getUid() {
			return this.uid;
		}

		public final void setName(String name) {
			Intrinsics.checkParameterIsNotNull(name, "<set-?>");
			this.name = name;
		}

		public final void setPlatform(String platform) {
			Intrinsics.checkParameterIsNotNull(platform, "<set-?>");
			this.platform = platform;
		}

		public final void setToken(String token) {
			Intrinsics.checkParameterIsNotNull(token, "<set-?>");
			this.token = token;
		}

		public final void setUid(String uid) {
			Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
			this.uid = uid;
		}
	}
}
