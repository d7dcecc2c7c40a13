/*
 * Shows the fragment's profiles as list rows. The profile list is replaced whole from outside and
 * the adapter notified; each bind reads the saved work settings to mark the selected profile and
 * the fragment's pending id to mark a busy row. Tapping a row opens the actions popup, while the
 * menu button goes through a ClickDispatcher.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import app.handlers.ClickDispatcher;

import java.util.ArrayList;
import java.util.List;

public final class ProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ProfilesFragment fragment;
    /**
     * Starts empty, so the list shows no rows until a result is installed.
     */
    public List<Dto.Profile> profiles = new ArrayList();

    public ProfilesAdapter(ProfilesFragment profilesFragment) {
        this.fragment = profilesFragment;
    }

    @Override
    public final int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProfileViewHolder profileViewHolder = (ProfileViewHolder) viewHolder;
        Dto.Profile profile = this.profiles.get(position);
        View view = profileViewHolder.itemView;
        Context context = view.getContext();
        profileViewHolder.name.setText(profile.name);
        profileViewHolder.link.setText(profile.link);
        // A null or blank name gives "?"; otherwise the first character of the trimmed name is
        // upper-cased, so "  bob" shows "B".
        profileViewHolder.avatar.setText(AppUtils.isBlankOrNull(profile.name) ? "?" : profile.name.trim().substring(0, 1).toUpperCase());
        if (profile.approved) {
            AppUtils.setStatusText(profileViewHolder.status, this.fragment.getString(R.string.status_approved), 1);
        } else {
            AppUtils.setStatusText(profileViewHolder.status, this.fragment.getString(R.string.profile_not_approved), 2);
        }
        // profile.id must not be null, since equals is called on it; a missing saved profile id
        // simply leaves the badge hidden.
        if (profile.id.equals(ThemeUtils.getWorkSettings(context.getApplicationContext()).getProfileId())) {
            AppUtils.setStatusText(profileViewHolder.selected, this.fragment.getString(R.string.status_selected), 5);
        } else {
            // Rows are recycled, so both branches must set the badge.
            profileViewHolder.selected.setVisibility(View.GONE);
        }
        profileViewHolder.menu.setOnClickListener(new ClickDispatcher(this, 7, profile));
        view.setOnClickListener(new ProfileMenuClickListener(this, profileViewHolder, profile));
        // The menu button is busy only for the profile whose request is pending; a null pending id
        // leaves every row idle.
        ThemeUtils.setBusy(profileViewHolder.menu, profile.id.equals(this.fragment.selectedProfileId));
    }

    /**
     * Rebinds every row, for example after the selected or pending profile changed.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_profile, recyclerView, false));
    }
}
