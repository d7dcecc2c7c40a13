package app.handlers;

import androidx.fragment.app.n0_2;
import androidx.fragment.app.o0_2;
import androidx.fragment.app.p0_2;

import com.draralio.app.R;
import com.draralio.app.ui.MainActivity;

import java.util.ArrayList;

public final class BackPressCallback extends androidx.activity.r_2 {
    public final MainActivity activity;
    public final o0_2 fragmentManager;

    public BackPressCallback(MainActivity activity, p0_2 fragmentManager) {
        super(true);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void a() {
        o0_2 fragmentManager = this.fragmentManager;
        // A null back stack list is treated the same as an empty one.
        ArrayList backStack = fragmentManager.d;
        // Pop the back stack first; otherwise return to the work tab, then close.
        if (backStack != null && backStack.size() > 0) {
            fragmentManager.v(new n0_2(fragmentManager, -1, 0), false);
        } else {
            MainActivity mainActivity = this.activity;
            // From any other tab the first press only switches to work, so a second press is
            // needed to finish.
            if (mainActivity.bottomNav.getSelectedItemId() != R.id.nav_work) {
                mainActivity.bottomNav.setSelectedItemId(R.id.nav_work);
            } else {
                mainActivity.finish();
            }
        }
    }
}
