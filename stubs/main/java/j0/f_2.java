package j0;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Stand-in for androidx.core's ContentInfoCompat.Compat, which R8 renamed: c is getClip, g
 * getFlags, j getWrapped, n getSource. No job runs through it.
 */
public interface f_2 {
    ClipData c();

    int g();

    ContentInfo j();

    int n();
}
