package j0;

import android.view.MenuItem;

import g.o_2;

/**
 * Stand-in for androidx.core's MenuProvider, which R8 renamed: b is onPrepareMenu, c
 * onMenuItemSelected. No job runs through it.
 */
public interface p_2 {
    void b(o_2 menu);

    boolean c(MenuItem item);
}
