package com.google.android.gms.internal.measurement;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.ResultCallback2;
import com.draralio.app.ui.PostLinkDialog;

/**
 * Shows the queued screenshot, decoded small, in the post-link dialog.
 */
public final class l3_2 implements ResultCallback2 {
    public final PostLinkDialog dialog;
    public final ImageView preview;

    public l3_2(PostLinkDialog dialog, ImageView preview) {
        this.dialog = dialog;
        this.preview = preview;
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
