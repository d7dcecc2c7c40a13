/*
 * Lists the user's profiles through a ListController and lets the user hide one: loadProfiles
 * fetches the list with a PagedMapperTask and ProfilesLoadCallback, the add button's listener
 * holds this fragment, and a fragment result keyed profile_added is listened for. selectProfile
 * stores the chosen id, refreshes the adapter and starts a ProfileHideTask whose outcome goes to
 * ProfileHideCallback.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.handlers.ClickListener;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.common.ResultListener;
import com.draralio.app.ui.list.ListController;

import transforms.PassThroughTransformer;

import java.lang.reflect.Type;

/** Lists the user's profiles; {@link AddProfileSheet} reports new ones through the "profile_added" result. */
public class ProfilesFragment extends Fragment {
    public final ProfilesAdapter adapter = new ProfilesAdapter(this);
    public ListController profileList;
    public String selectedProfileId;
    public boolean loading;
    public long lastRequestTime;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profiles, container, false);
        this.profileList = new ListController(root, this.adapter, new ProfilesRefreshRunnable(this, 0));
        root.findViewById(R.id.fab_add).setOnClickListener(new ClickListener(6, this));
        // ProfileAddCallback posts profile_added on the sheet's parent fragment manager, so the
        // sheet must be shown through this child fragment manager for the result to arrive here;
        // with this as lifecycle owner it is delivered only while the fragment is at least
        // STARTED.
        getChildFragmentManager().setFragmentResultListener("profile_added", this, new ResultListener(9, this));
        this.profileList.start();
        loadProfiles();
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.more_profiles);
    }

    public final void loadProfiles() {
        Context context = requireContext().getApplicationContext();
        Type type = new ProfileListTypeToken().getType();
        RequestDispatcher.fetchWithType(context, new PagedMapperTask(context, 6), new PassThroughTransformer(11), new ProfilesLoadCallback(this), "profiles", type);
    }

    public final void selectProfile(Dto.Profile profile, boolean hide) {
        // While an id is stored, further selections return at once, so only one hide request runs
        // until selectedProfileId is cleared.
        if (this.selectedProfileId != null)
            return;
        this.selectedProfileId = profile.id;
        this.adapter.refresh();
        Context context = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1, new ProfileHideTask(context, profile, hide), new ProfileHideCallback(this, hide, profile, context));
    }
}
