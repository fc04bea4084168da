/*
 * Keeps the float window's state for this device in the private SharedPreferences file
 * "float_window": the removed flag, the side button switch, the daily tip time and the seen
 * version of each red point. Every getter and setter goes through prefs(), so each call reads the
 * application context at that moment and ContextHolder.init must already have run. Setters write
 * with apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package com.tallerel.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallerel.sdk.common.core.ContextHolder;

/**
 * The float window's settings on this device, kept in SharedPreferences.
 */
public class LocalConfig {

    private static final LocalConfig INSTANCE = new LocalConfig();

    public static LocalConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call, not cached, so building the static singleton never touches the
     * context; only the calls need it.
     */
    private SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("float_window", Context.MODE_PRIVATE);
    }

    /**
     * Nonzero after the ball was dropped on the remove target.
     */
    public int getFloatRemoved() {
        // 0 when the key was never written.
        return prefs().getInt("float_removed", 0);
    }

    public void setFloatRemoved(int removed) {
        // Because apply() updates memory at once, a getFloatRemoved right after this call already
        // sees the new value.
        prefs().edit().putInt("float_removed", removed).apply();
    }

    public boolean isSideViewEnabled() {
        return prefs().getBoolean("side_view_enabled", false);
    }

    public void setSideViewEnabled(boolean enabled) {
        prefs().edit().putBoolean("side_view_enabled", enabled).apply();
    }

    /**
     * When the daily tip was last seen, in milliseconds.
     */
    public long getDailyTipTime() {
        // 0 when never written.
        return prefs().getLong("daily_tip_time", 0);
    }

    public void setDailyTipTime(long time) {
        prefs().edit().putLong("daily_tip_time", time).apply();
    }

    // The versions of the red points the user has seen, "" for none.

    public String getUserCenterVersion() {
        return prefs().getString("user_center_version", "");
    }

    public void setUserCenterVersion(String version) {
        // FloatActions.openUserCenter writes this when the user center opens with a red point in
        // state 1.
        prefs().edit().putString("user_center_version", version).apply();
    }

    public String getFirstEntryVersion() {
        return prefs().getString("first_entry_version", "");
    }

    public void setFirstEntryVersion(String version) {
        prefs().edit().putString("first_entry_version", version).apply();
    }

    public String getSecondEntryVersion() {
        return prefs().getString("second_entry_version", "");
    }

    public void setSecondEntryVersion(String version) {
        prefs().edit().putString("second_entry_version", version).apply();
    }

    public String getThirdEntryVersion() {
        return prefs().getString("third_entry_version", "");
    }

    public void setThirdEntryVersion(String version) {
        prefs().edit().putString("third_entry_version", version).apply();
    }
}
