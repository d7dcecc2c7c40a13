package h;

import android.view.MenuItem;

/**
 * Stand-in for appcompat's Toolbar.OnMenuItemClickListener, which R8 renamed. No job runs through
 * it.
 */
public interface t3_2 {
    boolean onMenuItemClick(MenuItem item);
}
