package com.obvotec.mileren.mileren.Service.SSOService;

import androidx.annotation.Keep;

/**
 * The user info the SSO tenant returns for an access token. Either value may be absent.
 */
@Keep
public final class SSOUser {

    public String upn;
    public String nickname;

    public final String getUpn() {
        return this.upn;
    }

    public final String getNickname() {
        return this.nickname;
    }
}
