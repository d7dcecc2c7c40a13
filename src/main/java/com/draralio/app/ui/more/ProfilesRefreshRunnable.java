/*
 * Reloads the profile list of a ProfilesFragment when run; every action value, including the 1
 * passed by the error retry, leads to the same loadProfiles call.
 */
package com.draralio.app.ui.more;

public final class ProfilesRefreshRunnable implements Runnable {
    public final int action;
    public final ProfilesFragment fragment;

    public ProfilesRefreshRunnable(ProfilesFragment profilesFragment, int action) {
        this.action = action;
        this.fragment = profilesFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        ProfilesFragment profilesFragment = this.fragment;
        switch (action) {
            case 0:
                profilesFragment.loadProfiles();
                return;
            default:
                profilesFragment.loadProfiles();
                return;
        }
    }
}
