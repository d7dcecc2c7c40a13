package n4;

import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import j0.i2_2;

/**
 * Stand-in for material's BottomSheetDialog.EdgeToEdgeCallback, which R8 renamed: e applies it to
 * a window. No job runs through it.
 */
public class g_2 extends BottomSheetBehavior.BottomSheetCallback {
    public final View bottomSheet;
    public final i2_2 insets;
    public Window window;

    public g_2(View bottomSheet, i2_2 insets) {
        this.bottomSheet = bottomSheet;
        this.insets = insets;
    }

    public void e(Window window) {
        this.window = window;
    }

    /**
     * Does nothing here, unlike material's callback, which updates the sheet's padding and status
     * bar as the state changes.
     */
    @Override
    public void onStateChanged(View bottomSheet, int newState) {
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
