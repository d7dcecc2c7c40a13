package relay;

import support.CheckedStateListener;

/**
 * Stand-in for the listener material's CheckableGroup gives each child (CheckableGroup$1): group is
 * the group. No job runs through it.
 */
public class CheckedGroupRelay implements CheckedStateListener {
    public final Object group;

    public CheckedGroupRelay(Object group) {
        this.group = group;
    }
}
