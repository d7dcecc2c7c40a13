package g;

import android.content.Context;

/**
 * Stand-in for appcompat's SubMenuBuilder, which R8 renamed: A is its item. No job runs through
 * it.
 */
public class i0_2 extends o_2 {
    public final q_2 A;

    /**
     * This class does not override k, so getRootMenu gives the submenu itself; appcompat's submenu
     * gives its parent's root menu.
     */
    public i0_2(Context context, q_2 item) {
        super(context);
        this.A = item;
    }
}
