package g;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stand-in for appcompat's MenuBuilder under the name R8 gave it: k is getRootMenu, c(all) is
 * close, performItemAction opens an item. No job runs through it.
 */
public class o_2 extends MenuBuilder {
    public o_2(Context context) {
        super(context);
    }

    public o_2 k() {
        return this;
    }

    public void c(boolean closeAllMenus) {
        close(closeAllMenus);
    }

    /**
     * Runs nothing; appcompat invokes the item's action and opens its submenu.
     */
    public boolean performItemAction(q_2 item, int flags) {
        return item.enabled && item.subMenu != null;
    }
}
