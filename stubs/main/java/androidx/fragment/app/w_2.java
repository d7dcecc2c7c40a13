package androidx.fragment.app;

import android.content.Intent;

/**
 * Stand-in for androidx.fragment's Fragment as its library internals read it, which R8 renamed: K
 * is mHost, N() requireActivity, y onActivityResult. No job runs through it.
 */
public class w_2 {
    public y_2 K;

    public y_2.Activity N() {
        if (K == null) throw new IllegalStateException("Fragment not attached to an activity.");
        return K.y;
    }

    public void y(int requestCode, int resultCode, Intent data) {
    }
}
