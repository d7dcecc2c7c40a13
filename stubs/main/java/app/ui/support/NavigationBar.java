package app.ui.support;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Stand-in for material's NavigationBarView as its menu callback reads it (the listener fields are
 * private there). No job runs through it.
 */
public class NavigationBar {
    public NavigationBarView.OnItemSelectedListener selectedListener;
    public NavigationBarView.OnItemReselectedListener reselectedListener;
    public int selectedItemId;

    public int getSelectedItemId() {
        return selectedItemId;
    }
}
