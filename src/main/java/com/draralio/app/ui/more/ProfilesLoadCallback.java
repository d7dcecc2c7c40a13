/*
 * Puts profile results into the ProfilesFragment, from the cache through onProgress and from the
 * network through onSuccess. A list that is shown is copied, sorted by ProfileNameComparator and
 * installed in the adapter, and the fragment's loading flag then records that a list is on screen.
 * onError uses that flag: with nothing shown it fills the screen with an error and a retry that
 * reloads, otherwise it stops the pull spinner and shows a saved note or a snackbar.
 */
package com.draralio.app.ui.more;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ProgressCallback;
import com.draralio.app.ui.work.ProfileNameComparator;

import app.coroutine.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProfilesLoadCallback implements ProgressCallback {
    public final ProfilesFragment fragment;

    public ProfilesLoadCallback(ProfilesFragment profilesFragment) {
        this.fragment = profilesFragment;
    }

    public final void showProfiles(List list) {
        ProfilesFragment profilesFragment = this.fragment;
        if (profilesFragment.isAdded()) {
            profilesFragment.loading = true;
            // Sorting a copy leaves the caller's list unchanged.
            ArrayList sorted = new ArrayList(list);
            Collections.sort(sorted, new ProfileNameComparator());
            ProfilesAdapter profilesAdapter = profilesFragment.adapter;
            profilesAdapter.profiles = sorted;
            profilesAdapter.notifyDataSetChanged();
            if (sorted.isEmpty()) {
                profilesFragment.profileList.showEmpty(R.drawable.ic_person, profilesFragment.getString(R.string.profiles_empty_title), profilesFragment.getString(R.string.profiles_empty_body));
            } else {
                profilesFragment.profileList.showContent();
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        showProfiles((List) result);
    }

    @Override
    public final void onError(ApiException apiException) {
        ProfilesFragment profilesFragment = this.fragment;
        if (profilesFragment.isAdded()) {
            if (!profilesFragment.loading) {
                profilesFragment.profileList.showError(apiException, new ProfilesRefreshRunnable(profilesFragment, 1));
                return;
            }
            profilesFragment.profileList.swipeRefresh.setRefreshing(false);
            long savedAt = profilesFragment.lastRequestTime;
            // lastRequestTime is set only from a cached result, so a positive value means the list
            // on screen is a saved copy, and the note reports its time instead of the error text.
            if (savedAt > 0L) {
                AppUtils.showSavedNote(profilesFragment, savedAt);
            } else {
                AppUtils.showSnackbar(profilesFragment, apiException.getUserMessage());
            }
        }
    }

    @Override
    public final void onProgress(long savedAt, Object result) {
        List list = (List) result;
        ProfilesFragment profilesFragment = this.fragment;
        // Cached profiles are shown only until the first real result arrives.
        if (profilesFragment.isAdded() && !profilesFragment.loading && !list.isEmpty()) {
            // The saved time is kept for the note in onError; an empty cache is skipped so the
            // empty state waits for the network.
            profilesFragment.lastRequestTime = savedAt;
            showProfiles(list);
        }
    }
}
