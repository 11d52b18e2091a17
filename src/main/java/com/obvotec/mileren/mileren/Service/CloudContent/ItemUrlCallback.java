/*
 * Retrofit callback for a download request made for one course. A successful reply is handed, with
 * that course, to the DownloadCallback's onItemReady. An error status or a network failure is only
 * logged.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import com.obvotec.mileren.mileren.download.DebugLog;
import com.obvotec.mileren.mileren.course.Course;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ItemUrlCallback implements Callback<ContentRequestResponse> {

    @Override
    public void onResponse(Call<ContentRequestResponse> call, Response<ContentRequestResponse> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // isSuccessful covers HTTP 2xx; any other status lands in the else branch and reaches no
        // callback.
        if (response.isSuccessful()) {
            // With a null callback, a successful reply is dropped without any log.
            if (this.callback != null) {
                ContentRequestResponse requestResult = response.body();
                // A 2xx reply with no body, such as 204, throws a NullPointerException here.
                if (requestResult == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Intrinsics.checkExpressionValueIsNotNull(requestResult, "response.body()!!");
                this.callback.onItemReady(this.item, requestResult);
            }

        } else {
            DebugLog.COMPANION.getInstance().logDebug("CloudContentService", "GetDownloadUrl unSuccessful: " + response.message());
        }
    }

    @Override
    public void onFailure(Call<ContentRequestResponse> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        DebugLog.COMPANION.getInstance().logDebug("CloudContentService", "GetDownloadUrl unSuccessful: " + t.getMessage());
    }

    /**
     * Package-private; ContentUrlService creates one per request with the course it was made for.
     */
    ItemUrlCallback(DownloadCallback callback, Course item) {
        this.callback = callback;
        this.item = item;
    }

    final DownloadCallback callback;
    final Course item;
}
