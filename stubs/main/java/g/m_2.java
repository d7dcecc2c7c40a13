package g;

import android.view.MenuItem;

/**
 * Stand-in for appcompat's MenuBuilder.Callback, which R8 renamed: b is onMenuModeChange, m
 * onMenuItemSelected. No job runs through it.
 */
public interface m_2 {
    void b(o_2 menu);

    boolean m(o_2 menu, MenuItem item);
}
