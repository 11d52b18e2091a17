/*
 * Request body for fetching one learner certificate: uid and ref are checked for null and wrapped
 * in a nested CertParams object.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class GetCertBody {

	private CertParams params;

	public GetCertBody(String uid, String ref) {
		Intrinsics.checkParameterIsNotNull(uid, "uid");
		Intrinsics.checkParameterIsNotNull(ref, "ref");

		// Only uid gets the AppUser fallback when empty; an empty ref is passed on unchanged.
		if (uid.length() == 0) uid = "AppUser";

		this.params = new CertParams(uid, ref);
	}

	public final CertParams getParams() {
		return params;
	}

	public final void setParams(CertParams params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}


	/**
	 * CertParams has no accessors, so its values are fixed at construction.
	 */
	public final class CertParams {
		private String uid;
		private String ref;

		public CertParams(String uid, String ref) {
			Intrinsics.checkParameterIsNotNull(uid, "uid");
			Intrinsics.checkParameterIsNotNull(ref, "ref");
			this.uid = uid;
			this.ref = ref;
		}
	}
}
