/*
 * Dialog on the given activity that fills the dialog_notice layout with a title and body; the
 * constructor does not show it.
 */
package com.tallerel.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tallerel.sdk.common.utils.ResourceIds;

/**
 * The notice from the server config.
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(Activity activity, String title, String body) {
        super(activity);
        setContentView(ResourceIds.layout.dialog_notice);
        ((TextView) findViewById(ResourceIds.id.tv_notice_title)).setText(title);
        ((TextView) findViewById(ResourceIds.id.tv_notice_content)).setText(body);
    }
}
