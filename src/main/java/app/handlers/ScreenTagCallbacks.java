package app.handlers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draralio.app.ui.MainActivity;

/**
 * Names the screen in front, so FrameMetricsListener counts frames under it.
 */
public final class ScreenTagCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    public final MainActivity activity;

    public ScreenTagCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        activity.tag = f.getClass().getSimpleName();
    }
}
