/*
 * Handles a choice from a profile's popup menu: make it the work profile, open its link, or pass
 * it to the fragment's selectProfile.
 */
package com.draralio.app.ui.more;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.work.WorkPrefs;

import app.coroutine.AppUtils;

public final class ProfileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ProfilesFragment fragment;
    public final Dto.Profile profile;

    public ProfileMenuItemListener(ProfilesFragment profilesFragment, Dto.Profile profile) {
        this.fragment = profilesFragment;
        this.profile = profile;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ProfilesFragment profilesFragment = this.fragment;
        int itemId = menuItem.getItemId();
        Dto.Profile profile = this.profile;
        if (itemId == R.id.action_use) {
            WorkPrefs.saveProfile(profilesFragment.requireContext(), profile);
            // Rebinding every row moves the selected badge to the newly saved profile.
            profilesFragment.adapter.notifyDataSetChanged();
            AppUtils.showSnackbarById(R.string.work_profile_selected, profilesFragment);
        } else if (itemId == R.id.action_open) {
            AppUtils.openLink(profilesFragment.requireContext(), profile.link);
        } else if (itemId == R.id.action_hide) {
            profilesFragment.selectProfile(profile, true);
        }
        // True is returned for every item, including IDs that no branch matches, so the menu
        // treats each click as handled.
        return true;
    }
}
