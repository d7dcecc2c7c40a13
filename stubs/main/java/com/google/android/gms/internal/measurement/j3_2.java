package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Stand-in for play-services-measurement's phenotype content-provider loader, which R8 renamed: a
 * is the resolver, b the uri, i the projection (key, value). No job runs through it.
 */
public class j3_2 {
    public static final String[] i = { "key", "value" };

    public final ContentResolver a;
    public final Uri b;

    public j3_2(ContentResolver a, Uri b) {
        this.a = a;
        this.b = b;
    }
}
