package menu;

import android.view.MenuItem;

/**
 * Stand-in for appcompat's MenuBuilder.Callback, which R8 renamed. No job runs through it.
 */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void onMenuModeChange(MenuModel menu);
}
