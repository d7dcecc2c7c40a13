/*
 * Holds one final MainActivity reference and nothing else.
 */
package app.handlers;

import com.draralio.app.ui.MainActivity;

public final class MainActivityHolder {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
