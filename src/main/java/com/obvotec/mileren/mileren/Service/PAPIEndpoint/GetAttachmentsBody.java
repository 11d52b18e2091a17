/*
 * Request body for listing attachments: a non-null ref is wrapped in a nested Params object, so
 * ref sits one level below params.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class GetAttachmentsBody {

	private Params params;

	public GetAttachmentsBody(String ref) {
		Intrinsics.checkParameterIsNotNull(ref, "ref");
		params = new Params(ref);
	}

	public final Params getParams() {
		return params;
	}

	public final void setParams(Params params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}

	/**
	 * Params has no getter, so ref can only be set through this constructor.
	 */
	public final class Params {
		private String ref;

		public Params(String ref) {
			Intrinsics.checkParameterIsNotNull(ref, "ref");
			this.ref = ref;
		}
	}
}
