/*
 * Request body for fetching a task: the constructor puts task_id and learner_id into a map held in
 * params, and the setter can swap in a whole new map.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public final class GetTaskBody implements Serializable {

	private HashMap<String, Object> params;

	public GetTaskBody(String task_id, String learner_id) {
		Intrinsics.checkParameterIsNotNull(task_id, "task_id");
		Intrinsics.checkParameterIsNotNull(learner_id, "learner_id");
		// The keys mirror the argument names and the values are stored unchanged, so an empty
		// string is sent as it is.
		this.params = new HashMap<>();
		params.put("task_id", task_id);
		params.put("learner_id", learner_id);
	}

	public final HashMap<String, Object> getParams() {
		return params;
	}

	public final void setParams(HashMap<String, Object> params) {
		Intrinsics.checkParameterIsNotNull(params, "<set-?>");
		this.params = params;
	}

}
