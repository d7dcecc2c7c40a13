package n4;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for material's BottomSheetDialog, which R8 renamed: x is its behavior, A the bottom
 * sheet, E the edge-to-edge callback. No job runs through it.
 */
public class h_2 extends Dialog {
    public BottomSheetBehavior x;
    public View A;
    public g_2 E;

    public h_2(Context context) {
        super(context);
    }
}
