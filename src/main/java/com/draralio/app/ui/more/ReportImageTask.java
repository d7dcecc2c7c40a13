/*
 * Decodes the picked image in two passes over the content stream, first for its bounds and then
 * with a power-of-two sample size. It re-encodes the result as JPEG at quality 85 and returns the
 * byte array, or null, as the run result.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.draralio.app.net.NetworkCall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the image picked for a report, scaled down so its long side is at most 1600 px, as JPEG
 * bytes. Any failure gives null, which the report screen shows as report_image_failed.
 */
public final class ReportImageTask implements NetworkCall {
    public final Context context;
    public final Uri uri;

    public ReportImageTask(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Object run() {
        try {
            // The first pass reads only the size, the second decodes with the sample size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Each pass opens its own stream, because the first read consumes it.
            try (InputStream in = this.context.getContentResolver().openInputStream(this.uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles until the long side fits. For 4000×3000, 4000/1 and 4000/2 exceed 1600 but
            // 4000/4 = 1000 does not, so sample is 4 and the bitmap comes out near 1000×750. A
            // failed bounds read leaves the sizes at -1, so sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = this.context.getContentResolver().openInputStream(this.uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // decodeStream gives null for data it cannot decode.
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
