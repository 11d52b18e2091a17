package com.obvotec.mileren.mileren.discovery;

import com.obvotec.mileren.mileren.download.DebugLog;

import f.a0;
import f.c0;
import f.u;

/**
 * Logs failed responses and passes every response through unchanged.
 */
final class ResponseLogger implements u {

    /**
     * Stateless, so one shared instance serves every client.
     */
    public static final ResponseLogger INSTANCE = new ResponseLogger();

    @Override
    public final c0 intercept(a chain) {
        final a0 request = chain.b();
        final c0 response = chain.e(request);

        // Only non-success responses are logged; successes and their bodies are not touched.
        if (!response.q()) {
            DebugLog.COMPANION.getInstance().logDebug("DiscoverableService", "Unsuccessful call to: " + request.j().toString() + " " + response.t());
        }

        return response;
    }
}
