package app.handlers;

import androidx.fragment.app.Fragment;

/** The activity that hosts the app's screens. */
public interface ActivityHost {
    /** Pushes the screen onto the back stack. */
    void showFragment(Fragment fragment);
}
