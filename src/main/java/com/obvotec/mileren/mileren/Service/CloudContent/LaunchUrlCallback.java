/*
 * Retrofit callback for a launch request keyed by a course name. A successful reply becomes a
 * launch URL, which is passed with the name and the parsed reply to onLaunchUrlReady. Error
 * statuses and network failures are only logged. The name is read from a shared Ref.ObjectRef when
 * the reply arrives, so the callback gets whatever that box holds at that moment.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import com.obvotec.mileren.mileren.download.DebugLog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LaunchUrlCallback implements Callback<ContentRequestResponse> {

    @Override
    public void onResponse(Call<ContentRequestResponse> call, Response<ContentRequestResponse> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        if (response.isSuccessful()) {
            if (LaunchUrlCallback.this.callback != null) {
                // The name is read when the reply arrives, not when the request was made.
                String courseName = (String) LaunchUrlCallback.this.nameRef.element;
                ContentRequestResponse body = response.body();
                if (body == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // getLaunchUrl picks a random host, so URLs built later from the same reply may
                // name a different host.
                String launchUrl = body.getLaunchUrl();
                ContentRequestResponse requestResult = response.body();
                if (requestResult == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(requestResult, "response.body()!!");
                LaunchUrlCallback.this.callback.onLaunchUrlReady(courseName, launchUrl, requestResult);
            }

        } else {
            // Error statuses and failures share one message prefix and differ only in the text
            // after it.
            DebugLog.COMPANION.getInstance().logDebug("CloudContentService", "GetDownloadUrl unSuccessful: " + response.message());
        }
    }

    @Override
    public void onFailure(Call<ContentRequestResponse> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        DebugLog.COMPANION.getInstance().logDebug("CloudContentService", "GetDownloadUrl unSuccessful: " + t.getMessage());
    }

    LaunchUrlCallback(DownloadCallback callback, Ref.ObjectRef nameRef) {
        this.callback = callback;
        this.nameRef = nameRef;
    }

    final DownloadCallback callback;
    /**
     * A raw ObjectRef, so its element is cast to String when read.
     */
    final Ref.ObjectRef nameRef;
}
