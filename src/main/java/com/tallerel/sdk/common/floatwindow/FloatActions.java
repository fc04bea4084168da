package com.tallerel.sdk.common.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tallerel.sdk.common.entity.RedPointInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.utils.LocalConfig;
import com.tallerel.sdk.request.HttpHelper;

/**
 * The pages the panel opens: server pages for the signed-in user, shown by the browser.
 */
public class FloatActions {

    /**
     * The user center's red point, when given with state 1, counts as seen once it opens.
     */
    public static void openUserCenter(Activity activity, RedPointInfo info) {
        if (info != null && info.getState() == 1) {
            LocalConfig.getInstance().setUserCenterVersion(info.getVersion());
        }
        open(activity, "/user-center");
    }

    public static void openFirstEntry(Activity activity) {
        open(activity, "/entry/1");
    }

    public static void openSecondEntry(Activity activity) {
        open(activity, "/entry/2");
    }

    public static void openThirdEntry(Activity activity) {
        open(activity, "/entry/3");
    }

    private static void open(Activity activity, String page) {
        Uri uri = Uri.parse(HttpHelper.getBaseUrl() + page + "?userId=" + UserManager.getUserId());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
