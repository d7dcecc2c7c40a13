package h;

import g.b0_2;
import g.o_2;

/**
 * Stand-in for appcompat's ActionMenuPresenter, which R8 renamed: k is isOverflowMenuShowing, w
 * the callback, u the menu, Q the id of the open submenu's item. No job runs through it.
 */
public class n_2 {
    public b0_2 w;
    public o_2 u;
    public int Q;
    public boolean overflowShowing;

    public boolean k() {
        return overflowShowing;
    }
}
