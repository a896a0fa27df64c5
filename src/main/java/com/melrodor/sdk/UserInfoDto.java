/*
 * Immutable holder for one BasicInfoDto, which may be null because nothing checks it.
 */
package com.melrodor.sdk;

public final class UserInfoDto {
    private final BasicInfoDto basicInfoDto;

    public UserInfoDto(BasicInfoDto basicInfoDto) {
        this.basicInfoDto = basicInfoDto;
    }

    public BasicInfoDto getBasicInfoDto() {
        return basicInfoDto;
    }
}
