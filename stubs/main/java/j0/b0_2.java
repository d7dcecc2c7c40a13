package j0;

import android.view.View;
import android.view.WindowInsetsController;

/**
 * Stand-in for androidx.core's WindowInsetsControllerCompat (API 30 impl), which R8 renamed: t is
 * the view, u the platform controller. No job runs through it.
 */
public class b0_2 {
    public View t;
    public WindowInsetsController u;

    public b0_2(View view) {
        this.t = view;
    }
}
