package com.draralio.app.ui.more;

import android.os.Bundle;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;

/** On success publishes the "profile_added" result and closes the sheet; on failure re-enables saving
 *  and shows the error on the URL field. */
public final class ProfileAddCallback implements ApiCallback {
    public final AddProfileSheet sheet;

    public ProfileAddCallback(AddProfileSheet sheet) { this.sheet = sheet; }

    @Override public final void onSuccess(Object result) {
        AddProfileSheet owner = this.sheet;
        Dto.Profile created = (Dto.Profile) result;
        // The sheet may be closed before the reply arrives. Its views and fragment manager must
        // not be touched then, so the reply is dropped.
        if (!owner.isAdded()) return;
        // The result bundle is empty, so the created profile is not passed on.
        owner.getParentFragmentManager().setFragmentResult("profile_added", new Bundle());
        owner.dismiss();
    }

    @Override public final void onError(ApiException error) {
        AddProfileSheet owner = this.sheet;
        if (!owner.isAdded()) return;
        owner.saveButton.setEnabled(true);
        owner.saveButton.setText(R.string.action_save);
        // Any failure is shown on the URL field, whichever input caused it.
        owner.urlLayout.setError(error.getUserMessage());
    }
}
