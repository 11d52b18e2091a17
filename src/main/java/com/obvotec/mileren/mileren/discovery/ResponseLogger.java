/*
 * Logs the URL and status message of any response outside 200–299 under the DiscoverableService
 * tag. It then returns the response unchanged, so the call proceeds as normal. The single shared
 * INSTANCE is added to every client built by buildService.
 */
package com.obvotec.mileren.mileren.discovery;

import com.obvotec.mileren.mileren.download.DebugLog;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

final class ResponseLogger implements Interceptor {

    public static final ResponseLogger INSTANCE = new ResponseLogger();

    @Override
    public final Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final Response response = chain.proceed(request);

        // The body is not read here, so the caller still receives it intact.
        if (!response.isSuccessful()) {
            DebugLog.COMPANION.getInstance().logDebug("DiscoverableService", "Unsuccessful call to: " + request.url().toString() + " " + response.message());
        }

        return response;
    }
}
