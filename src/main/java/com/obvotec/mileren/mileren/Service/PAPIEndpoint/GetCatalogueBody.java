/*
 * Request body carrying one uid under params; PapiService sends it both for the catalogue and for
 * the list of learner certificates.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class GetCatalogueBody {

	private Body params;

	public GetCatalogueBody(String uid) {
		Intrinsics.checkParameterIsNotNull(uid, "uid");

		// An empty uid falls back to AppUser, so "" becomes AppUser while "u7" passes through;
		// null was already rejected above.
		if (uid.length() == 0) uid = "AppUser";

		this.params = new Body(uid);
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
		 * Unlike the outer constructor, this setter applies no AppUser fallback.
		 */
		public final void setUid(String uid) {
			Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
			this.uid = uid;
		}
	}
}
