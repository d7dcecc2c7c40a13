/*
 * Lists the user's recent uploads, optionally for one job, with the filter chips hidden and a
 * recent-items hint shown. Pages load forward only: each loadNextPage increments pageIndex before
 * sending, so the first call asks for page 1, and that page number goes to the callback.
 * showPreviewDialog builds a delete confirmation that previews the image. A result keyed
 * "viewer_delete" from a child fragment is routed to a listener that holds this fragment.
 */
package com.draralio.app.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ScreenNetworkCall;

import app.coroutine.AppUtils;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.common.ResultListener;
import com.draralio.app.ui.list.ListController;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.RequestCreator;

import history.DialogClickListener;
import history.UploadedAdapter;
import history.UploadedLoadCallback;
import history.UploadedRefresher;

public class UploadedFragment extends Fragment {
    public final UploadedAdapter adapter = new UploadedAdapter(this);

    public ListController listController;
    public int pageIndex;
    public String jobId;
    public String deletingId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.draralio.app.R.layout.fragment_uploaded, container, false);
        jobId = requireArguments().getString("jobId");

        listController = new ListController(view, adapter, new UploadedRefresher(this, 0));

        ((ChipGroup) view.findViewById(com.draralio.app.R.id.filters)).setVisibility(View.GONE);
        view.findViewById(com.draralio.app.R.id.recent_hint).setVisibility(View.VISIBLE);

        getChildFragmentManager().setFragmentResultListener("viewer_delete", getViewLifecycleOwner(), new ResultListener(5, this));

        listController.start();
        loadNextPage();
        return view;
    }

    public final void showPreviewDialog(Dto.Screenshot shot) {
        Context context = requireContext();

        // Preview image shown inside the delete confirmation.
        ImageView image = new ImageView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding scales with screen density. At density 2, the 16dp side padding is 32px, the top
        // is half of that, 16px, and the bottom is 0.
        int pad = Math.round(16 * density);
        image.setPadding(pad, pad / 2, pad, 0);
        image.setAdjustViewBounds(true);
        // The preview height is capped at 240dp, which is 480px at density 2, so a tall screenshot
        // cannot stretch the dialog without limit.
        image.setMaxHeight(Math.round(240 * density));
        // Without an image url the preview stays empty, and no placeholder is set either.
        if (!AppUtils.isBlankOrNull(shot.imageUrl)) {
            RequestCreator request = AppUtils.createScreenshotRequest(shot.imageUrl, shot.id);
            request.placeholder(com.draralio.app.R.drawable.ic_image);
            request.into(image, null);
        }

        // Approved screenshots get a different confirmation message.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(com.draralio.app.R.string.recent_delete_title);
        builder.setMessage(shot.approved ? com.draralio.app.R.string.recent_delete_body_approved
                : com.draralio.app.R.string.recent_delete_body);
        builder.setView(image);
        builder.setNegativeButton(com.draralio.app.R.string.action_cancel, null);
        // Cancel has no listener and just closes the dialog. Only the positive button gets a
        // listener, which holds this fragment and the shot.
        builder.setPositiveButton(com.draralio.app.R.string.action_delete, new DialogClickListener(this, 0, shot));
        builder.show();
    }

    public final void loadNextPage() {
        // Nothing here checks for a running load or a last page, so each call asks for the page
        // after the previous one.
        int page = ++pageIndex;
        Context appContext = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1, new ScreenNetworkCall(this, 4, appContext), new UploadedLoadCallback(this, page));
    }
}
