/*
 * Request body for updating an item: uid, item id and status must be non-null and are wrapped in a
 * nested ItemParams object under params.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class UpdateItemBody {

	private ItemParams params;

	public UpdateItemBody(String uid, String itemId, String status) {
		Intrinsics.checkParameterIsNotNull(uid, "uid");
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		Intrinsics.checkParameterIsNotNull(status, "status");
		// itemId is stored in the ItemParams field ref, so it is sent under the name ref, not
		// itemId.
		params = new ItemParams(uid, itemId, status);

	}

	public final ItemParams getParams() {
		return this.params;
	}

	public final void setParams(ItemParams params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}

	/**
	 * ItemParams exposes no accessors, so its values are fixed once built.
	 */
	public final class ItemParams {
		private String uid;
		private String ref;
		private String status;

		public ItemParams(String uid, String ref, String status) {
			Intrinsics.checkParameterIsNotNull(uid, "uid");
			Intrinsics.checkParameterIsNotNull(ref, "ref");
			Intrinsics.checkParameterIsNotNull(status, "status");
			this.uid = uid;
			this.ref = ref;
			this.status = status;
		}
	}
}
