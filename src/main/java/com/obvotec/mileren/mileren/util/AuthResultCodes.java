package com.obvotec.mileren.mileren.util;

import android.app.Activity;

/**
 * Activity result codes of the SSO web sign-in (Auth0Fragment).
 */
public final class AuthResultCodes {

    private AuthResultCodes() {
    }

    /** The sign-in page answered with an error. */
    public static int getErrorCode() {
        // RESULT_FIRST_USER is 1, the first code free for app use; RESULT_OK is -1 and
        // RESULT_CANCELED is 0.
        return Activity.RESULT_FIRST_USER;
    }
}
