/*
 * Shows the user's messages in a ListController list backed by a MessageAdapter, loading them once
 * when the view is created and again whenever the list's refresh task runs. An options-menu
 * provider is attached for the lifetime of the view.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import adapters.MessageAdapter;
import app.bridge.CallbackAdapter;

import com.draralio.app.R;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.list.ListController;

/** Lists the user's messages; the options menu offers clearing them. */
public class MessagesFragment extends Fragment {
    public ListController messageList;
    public final MessageAdapter adapter = new MessageAdapter(this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        // The refresh task calls loadMessages on this fragment whatever mode it is given.
        MessagesRefreshTask task = new MessagesRefreshTask(this, 0);
        this.messageList = new ListController(root, this.adapter, task);
        // Tied to the view lifecycle with RESUMED, the menu item appears only while the view is
        // resumed and goes away when the view is destroyed.
        requireActivity().addMenuProvider(new MessagesMenuProvider(this), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        loadMessages();
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.more_notifications);
    }

    public final void loadMessages() {
        Context context = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1, new PagedMapperTask(context, 4), new CallbackAdapter(18, this));
    }
}
