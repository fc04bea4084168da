/*
 * Immutable record of the signed-in user's numeric id and avatar url; UserManager holds one and
 * reads both through these getters.
 */
package com.tallerel.sdk.common.user;

/**
 * The signed-in user.
 */
public class UserInfo {

    private final int userId;
    private final String avatarUrl;

    public UserInfo(int userId, String avatarUrl) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
