/*
 * Request body for the enrolment calls: a map holding the non-null user under uid and ref under
 * ref.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class EnrolmentParams {

	private HashMap<String, Object> params;

	public EnrolmentParams(String user, String ref) {
		// A null for either argument throws before any map is built.
		Intrinsics.checkParameterIsNotNull(user, "user");
		Intrinsics.checkParameterIsNotNull(ref, "ref");
		this.params = new HashMap<>();
		params.put("uid", user);
		params.put("ref", ref);

	}

}
