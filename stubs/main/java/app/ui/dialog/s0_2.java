package app.ui.dialog;

import android.view.Window;

/**
 * Stand-in for appcompat's ToolbarActionBar, which R8 renamed: a is its decor toolbar (whose a is
 * the toolbar, q isOverflowMenuShowing), b the window callback. No job runs through it.
 */
public class s0_2 {
    /** The toolbar as the action bar sees it. */
    public static class Bar {
        public boolean overflowShowing;

        public boolean q() {
            return overflowShowing;
        }
    }

    /** The decor toolbar wrapper. */
    public static class Decor {
        public final Bar a = new Bar();
    }

    public final Decor a = new Decor();
    public Window.Callback b;
}
