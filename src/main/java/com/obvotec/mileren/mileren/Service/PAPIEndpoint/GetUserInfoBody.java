/*
 * Request body holding a single non-null uid inside a nested Body object, exposed through params.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class GetUserInfoBody {

	private Body params;

	public GetUserInfoBody(String uid) {
		Intrinsics.checkParameterIsNotNull(uid, "uid");
		// No empty-string fallback is applied here, unlike GetCatalogueBody, so an empty uid is
		// sent as empty.
		params = new Body(uid);
	}

	public final Body getParams() {
		return params;
	}

	public final void setParams(Body params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}

	@Keep
	public final class Body {

		private String uid;

		public Body(String uid) {
			Intrinsics.checkParameterIsNotNull(uid, "uid");
			this.uid = uid;
		}

		public final String getUid() {
			return this.uid;
		}

		/**
		 * The setter enforces the same non-null rule as the constructor.
		 */
		public final void setUid(String uid) {
			Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
			this.uid = uid;
		}
	}
}
