/*
 * Immutable holder for the access token that /sso/token gives.
 */
package com.melrodor.sdk;

public final class TokenDto {
    private final String accessToken;

    public TokenDto(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
