package com.tallerel.sdk.common.user;

import android.content.Intent;

import com.tallerel.sdk.common.core.ContextHolder;

/**
 * The signed-in user, set by the SDK's login. The getters also answer while signed out.
 */
public class UserManager {

    private static UserInfo userInfo;

    /**
     * Null signs out. A user is announced with the LOGIN_SUCCESS broadcast, so that the float
     * window reloads.
     */
    public static void setUserInfo(UserInfo userInfo) {
        UserManager.userInfo = userInfo;
        if (userInfo != null) {
            ContextHolder.getContext().sendBroadcast(new Intent("com.tallerel.sdk.LOGIN_SUCCESS"));
        }
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static boolean isLogin() {
        return userInfo != null;
    }

    /**
     * 0 when signed out.
     */
    public static int getUserId() {
        return userInfo == null ? 0 : userInfo.getUserId();
    }

    public static String getAvatarUrl() {
        return userInfo == null ? null : userInfo.getAvatarUrl();
    }
}
