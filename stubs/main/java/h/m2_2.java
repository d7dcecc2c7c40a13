package h;

import android.view.MenuItem;

import g.o_2;
import g.q_2;

/**
 * Stand-in for appcompat's MenuItemHoverListener, which R8 renamed: l is onItemHoverEnter, o
 * onItemHoverExit. No job runs through it.
 */
public interface m2_2 {
    void l(o_2 menu, q_2 item);

    void o(o_2 menu, MenuItem item);
}
