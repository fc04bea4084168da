/*
 * Resolves the SDK's layout, view id and drawable ids at run time by name through
 * Resources.getIdentifier in the game's own package. Each nested class computes all its constants
 * when that class is first initialized, and that reads ContextHolder's context, so
 * ContextHolder.init must run before any field here is touched, or context.getResources() throws
 * on a null context. A name with no matching resource resolves to 0, and the failure only shows
 * later where the id is used.
 */
package com.tallerel.sdk.common.utils;

import android.content.Context;

import com.tallerel.sdk.common.core.ContextHolder;

/**
 * Resource ids looked up by name in the game's package. The SDK ships as a jar, so its
 * resources are merged into the game's and have no R class of their own.
 */
public class ResourceIds {

    /**
     * Searches under the context's package name, so the resources must be merged into the game
     * under that package; getIdentifier returns 0 rather than throwing for an unknown name.
     */
    private static int find(String name, String type) {
        Context context = ContextHolder.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Uses read as ResourceIds.layout.name, in the shape of a generated R class.
     */
    public static class layout {
        /**
         * These are static finals set by a method call, not compile-time constants, so they cannot
         * serve as switch case labels.
         */
        public static final int float_ball = find("float_ball", "layout");
        public static final int float_side = find("float_side", "layout");
        public static final int float_panel = find("float_panel", "layout");
        public static final int float_remove = find("float_remove", "layout");
        public static final int dialog_notice = find("dialog_notice", "layout");
        public static final int dialog_help = find("dialog_help", "layout");
    }

    /**
     * View ids inside those layouts; the tests find the float window's windows by these ids, so a
     * renamed id in a layout must be renamed here too.
     */
    public static class id {
        public static final int iv_ball = find("iv_ball", "id");
        public static final int tv_daily_tip = find("tv_daily_tip", "id");
        public static final int iv_side = find("iv_side", "id");
        public static final int iv_new = find("iv_new", "id");
        public static final int iv_close = find("iv_close", "id");
        public static final int tv_hint = find("tv_hint", "id");
        public static final int tv_copy = find("tv_copy", "id");
        public static final int layout_help = find("layout_help", "id");
        public static final int layout_menu = find("layout_menu", "id");
        public static final int iv_badge_more = find("iv_badge_more", "id");
        public static final int iv_badge_new = find("iv_badge_new", "id");
        public static final int iv_avatar = find("iv_avatar", "id");
        public static final int tv_user_id = find("tv_user_id", "id");
        public static final int iv_vip = find("iv_vip", "id");
        public static final int layout_first_entry = find("layout_first_entry", "id");
        public static final int iv_first_entry_badge = find("iv_first_entry_badge", "id");
        public static final int layout_second_entry = find("layout_second_entry", "id");
        public static final int iv_second_entry_badge = find("iv_second_entry_badge", "id");
        public static final int layout_third_entry = find("layout_third_entry", "id");
        public static final int iv_third_entry_badge = find("iv_third_entry_badge", "id");
        public static final int iv_remove = find("iv_remove", "id");
        public static final int tv_notice_title = find("tv_notice_title", "id");
        public static final int tv_notice_content = find("tv_notice_content", "id");
        public static final int tv_help_rank = find("tv_help_rank", "id");
        public static final int sw_side_view = find("sw_side_view", "id");
    }

    /**
     * The ball and remove target swap between the normal and pressed or active images; the tests
     * compare drawables against these ids.
     */
    public static class drawable {
        public static final int ball_normal = find("ball_normal", "drawable");
        public static final int ball_pressed = find("ball_pressed", "drawable");
        public static final int remove_normal = find("remove_normal", "drawable");
        public static final int remove_active = find("remove_active", "drawable");
        public static final int default_avatar = find("default_avatar", "drawable");
    }
}
