/*
 * Immutable basic profile of a user, from data.basicInfoDto.
 */
package com.melrodor.sdk;

public final class BasicInfoDto {
    private final String userId;
    private final String username;
    private final String realName;

    /**
     * Stores the three values as given, with no null or format checks. Each getter returns exactly
     * what the constructor received, null included, and nothing can change it later.
     */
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
