/*
 * Receives the result of a request that hides or shows a profile and updates the ProfilesFragment
 * that started it. Both outcomes first clear the fragment's pending profile id, then touch views
 * only while the fragment is attached. Success reloads the list and, for a hide, offers undo;
 * failure rebinds the rows and reports the error.
 */
package com.draralio.app.ui.more;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.work.WorkPrefs;
import com.google.android.material.snackbar.Snackbar;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import app.handlers.ClickDispatcher;

public final class ProfileHideCallback implements ApiCallback {
    public final Context context;
    public final ProfilesFragment fragment;
    public final boolean hide;
    public final Dto.Profile profile;

    public ProfileHideCallback(ProfilesFragment profilesFragment, boolean hide, Dto.Profile profile, Context context) {
        this.fragment = profilesFragment;
        this.hide = hide;
        this.profile = profile;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        ProfilesFragment profilesFragment = this.fragment;
        // Cleared before the isAdded() check, so the pending marker is dropped even when the
        // fragment is detached.
        profilesFragment.selectedProfileId = null;
        if (profilesFragment.isAdded()) {
            if (this.hide) {
                Dto.Profile profile = this.profile;
                String id = profile.id;
                Context context = this.context;
                // A hidden profile can no longer stay the selected work profile.
                if (id.equals(ThemeUtils.getWorkSettings(context.getApplicationContext()).getProfileId())) {
                    WorkPrefs.saveProfile(context, null);
                }
                Snackbar snackbar = AppUtils.makeSnackbar(profilesFragment, profilesFragment.getString(R.string.profile_hidden));
                // Undo goes through a ClickDispatcher that holds this callback and the same
                // profile.
                snackbar.setAction(R.string.action_undo, new ClickDispatcher(this, 6, profile));
                snackbar.show();
            }
            // The reload runs after a show as well as after a hide, so the list follows the server
            // either way.
            profilesFragment.loadProfiles();
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        ProfilesFragment profilesFragment = this.fragment;
        profilesFragment.selectedProfileId = null;
        if (profilesFragment.isAdded()) {
            // Rebinding lets each row recheck the cleared pending id, so the busy state on the
            // failed row's menu button ends.
            profilesFragment.adapter.notifyDataSetChanged();
            AppUtils.showSnackbar(profilesFragment, apiException.getUserMessage());
        }
    }
}
