/*
 * Wraps an UpdateSessionEnrolmentParams under the JSON key params, with equality, hash and text
 * form all derived from that single value.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateSessionEnrolmentBody {

	@SerializedName("params")
	private final UpdateSessionEnrolmentParams params;

	public UpdateSessionEnrolmentBody(UpdateSessionEnrolmentParams params) {
		this.params = params;
	}

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (o instanceof UpdateSessionEnrolmentBody) {
				UpdateSessionEnrolmentBody other = (UpdateSessionEnrolmentBody)o;
				// areEqual also handles null, so two bodies with null params are equal.
				if (Intrinsics.areEqual(this.params, other.params)) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		UpdateSessionEnrolmentParams params = this.params;

		// A null params hashes to 0, which is consistent with equals.
		return params != null ? params.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "UpdateSessionEnrolmentBody(params=" + this.params + ')';
	}
}
