package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a RegisterEventInterestBodyParams under the JSON key params, with value-based equality and
 * a readable toString.
 */
public final class RegisterEventInterestBody {

	@SerializedName("params")
	private final RegisterEventInterestBodyParams params;

	/**
	 * Unlike the other bodies, params is not null-checked, so a null value is kept.
	 */
	public RegisterEventInterestBody(RegisterEventInterestBodyParams params) {
		this.params = params;
	}

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (o instanceof RegisterEventInterestBody) {
				RegisterEventInterestBody other = (RegisterEventInterestBody)o;
				// areEqual treats two nulls as equal, so bodies with null params compare equal.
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
		RegisterEventInterestBodyParams params = this.params;
		// A null params hashes to 0, which matches equals for the null case.
		return params != null ? params.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "RegisterEventInterestBody(params=" + this.params + ")";
	}
}
