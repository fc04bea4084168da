package com.tallerel.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tallerel.sdk.request.HttpHelper;

public class AvatarLoader {

    /**
     * Shows the placeholder at once, then the image downloaded from url, or errorRes when it
     * can't be loaded.
     */
    public void loadImage(final ImageView view, int placeholderRes, final int errorRes, String url) {
        view.setImageResource(placeholderRes);
        HttpHelper.get(url, body -> {
            Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(errorRes);
            }
        });
    }
}
