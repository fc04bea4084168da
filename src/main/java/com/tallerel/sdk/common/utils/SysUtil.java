/*
 * Reads the platform status bar height, holds the task rank that HelpDialog shows, and copies the
 * service contact to the clipboard with a toast.
 */
package com.tallerel.sdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.common.core.ContextHolder;

public class SysUtil {

    /**
     * Static and unsynchronized; 0 until setRank is called.
     */
    private static int rank;

    /**
     * The platform's status bar height in pixels, 0 when the platform has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework dimen by name in the "android" package; an id of 0 means it was
        // not found, hence the fallback.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The user's task rank, shown by the help dialog.
     */
    public static void setRank(int rank) {
        SysUtil.rank = rank;
    }

    public static int getRank() {
        return rank;
    }

    public static void copyServiceContact(String name, String contact) {
        ClipboardManager clipboard = (ClipboardManager) ContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The name becomes the clip's label and the contact its text; both the clipboard and the
        // toast use ContextHolder's context.
        clipboard.setPrimaryClip(ClipData.newPlainText(name, contact));
        ToastUtil.show("已复制" + name + "：" + contact);
    }
}
