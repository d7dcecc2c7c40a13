/*
 * Opens the profile actions popup for one row when that row is clicked. The popup is anchored to
 * the row's menu button, built from the profile_actions menu, and hands the chosen item to
 * ProfileMenuItemListener together with the fragment and the row's profile.
 */
package com.draralio.app.ui.more;

import android.view.View;
import android.widget.PopupMenu;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.google.android.material.button.MaterialButton;

public final class ProfileMenuClickListener implements View.OnClickListener {
    public final ProfilesAdapter adapter;
    public final ProfileViewHolder holder;
    public final Dto.Profile profile;

    public ProfileMenuClickListener(ProfilesAdapter profilesAdapter, ProfileViewHolder profileViewHolder, Dto.Profile profile) {
        this.adapter = profilesAdapter;
        this.holder = profileViewHolder;
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        ProfilesFragment profilesFragment = this.adapter.fragment;
        MaterialButton menuButton = this.holder.menu;
        // The fragment's context is used, so requireContext throws if the fragment is no longer
        // attached.
        PopupMenu popupMenu = new PopupMenu(profilesFragment.requireContext(), menuButton);
        popupMenu.inflate(R.menu.profile_actions);
        popupMenu.setOnMenuItemClickListener(new ProfileMenuItemListener(profilesFragment, this.profile));
        popupMenu.show();
    }
}
