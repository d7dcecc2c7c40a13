package j0;

import android.view.View;

/**
 * Stand-in for androidx.core's WindowInsetsControllerCompat (pre-API 30 impl), which R8 renamed.
 * No job runs through it.
 */
public class z_2 {
    public final View view;

    public z_2(View view) {
        this.view = view;
    }
}
