/*
 * Carries the status string of a credential-validation reply; @Keep preserves the field name.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService;

import androidx.annotation.Keep;

public final class AuthResponse {

    @Keep
    private String status;

    public final String getStatus() {
        return this.status;
    }
}
