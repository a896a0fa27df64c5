/*
 * Immutable basic profile from data.basicInfoDto of /sso/userinfo. Any field may be null.
 */
package com.melrodor.sdk;

public final class BasicInfoDto {
    private final String userId;
    private final String username;
    private final String realName;

    public BasicInfoDto(String userId, String username, String realName) {
        this.userId = userId;
        this.username = username;
        this.realName = realName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getRealName() {
        return realName;
    }
}
