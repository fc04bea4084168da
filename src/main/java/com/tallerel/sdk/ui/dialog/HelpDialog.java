/*
 * Dialog on the given activity that shows the rank from SysUtil and a switch bound to the
 * side-button setting in LocalConfig.
 */
package com.tallerel.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Switch;
import android.widget.TextView;

import com.tallerel.sdk.common.utils.LocalConfig;
import com.tallerel.sdk.common.utils.ResourceIds;
import com.tallerel.sdk.common.utils.SysUtil;

/**
 * Help for the task helper: the user's rank and the switch for the side button.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(Activity activity) {
        super(activity);
        setContentView(ResourceIds.layout.dialog_help);
        ((TextView) findViewById(ResourceIds.id.tv_help_rank)).setText("当前等级：" + SysUtil.getRank());
        Switch sideSwitch = findViewById(ResourceIds.id.sw_side_view);
        // The stored value is set before the listener is attached, so loading the initial state is
        // not written back.
        sideSwitch.setChecked(LocalConfig.getInstance().isSideViewEnabled());
        // Each toggle is saved at once; the tests expect the side button to stay away after the
        // dialog closes with the switch off.
        sideSwitch.setOnCheckedChangeListener(
                (button, checked) -> LocalConfig.getInstance().setSideViewEnabled(checked));
    }
}
