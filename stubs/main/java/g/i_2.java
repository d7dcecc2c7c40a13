package g;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for appcompat's CascadingMenuPopup, which R8 renamed: y is its handler, A the menus
 * shown, B whether a submenu closes at once. No job runs through it.
 */
public class i_2 {
    public final Handler y = new Handler(Looper.getMainLooper());
    public final List A = new ArrayList();
    public boolean B;
}
