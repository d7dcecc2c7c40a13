/*
 * Delivers a decoded screenshot to the post-link dialog's preview image, and errors are ignored.
 * The two-argument constructor sets kind 0 and keeps the dialog and the view. The one-argument
 * constructor stores only the kind and leaves both null. Every instance starts with an empty
 * HashMap in t and null in s.
 */
package com.google.android.gms.internal.measurement;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.PostLinkDialog;

import java.util.HashMap;

/**
 * Two roles that R8 merged under this name. The app's: shows the queued screenshot, decoded small,
 * in the post-link dialog. The library's (kind 5, no job runs through it): datatransport's
 * SchedulerConfig.Builder, where t holds the configs by priority and s the clock.
 */
public final class l3_2 implements ApiCallback {
    public final PostLinkDialog dialog;
    public final ImageView preview;
    public final int kind;
    public Object t = new HashMap<>();
    public Object s;

    public l3_2(PostLinkDialog dialog, ImageView preview) {
        this.dialog = dialog;
        this.preview = preview;
        this.kind = 0;
    }

    public l3_2(int kind) {
        this.dialog = null;
        this.preview = null;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object bitmap) {
        // No stored screenshot gives null, and the preview stays hidden.
        if (bitmap != null && dialog.isAdded()) {
            preview.setImageBitmap((Bitmap) bitmap);
            preview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(ApiException error) {
        // The dialog works without the preview.
    }
}
