/*
 * Pages picker rows into its adapter. onCreateView builds the list and calls reload, reload resets
 * the paging fields, and loadNextPage issues one request at a time through RequestDispatcher. Each
 * request carries a PickerPageCallback that writes currentPage, totalPages, loading and the rows
 * back into this sheet. The generation counter lets that callback drop answers meant for an
 * earlier reload.
 */
package com.draralio.app.ui.work;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.StateView;
import com.draralio.app.ui.jobs.LinkFilter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet to pick the job, the post link of a job, or the profile to work with ("mode" is
 * "job", "link" or "profile"). A tapped row runs its action, then the sheet sends "picker_result"
 * with its mode to the fragment that showed it and closes (ClickDispatcher kind 8).
 */
public class PickerSheet extends BottomSheetDialogFragment {

    public String mode;
    public String jobId;
    /** Link filter of the link mode; none is set, so every link is listed. */
    public LinkFilter filter;

    public final PickerAdapter adapter = new PickerAdapter(this);
    public StateView stateView;
    public int currentPage, totalPages;
    public boolean loading;
    /** Bumped by a reload, so the answer of an older request is dropped. */
    public int generation;

    /**
     * Mode and job id travel as arguments, which the fragment manager keeps when it recreates the
     * sheet; onCreate reads them back.
     */
    public static PickerSheet newInstance(String mode, String jobId) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("jobId", jobId);
        PickerSheet sheet = new PickerSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = requireArguments().getString("mode");
        jobId = requireArguments().getString("jobId");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sheet_picker, container, false);
        TextView title = root.findViewById(R.id.picker_title);
        title.setText("job".equals(mode) ? R.string.pick_title_job
                : "link".equals(mode) ? R.string.pick_title_link : R.string.pick_title_profile);
        stateView = root.findViewById(R.id.picker_state);
        RecyclerView list = root.findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new PickerScrollListener(this));
        // reload runs after stateView is assigned, because it shows the skeleton there.
        reload();
        return root;
    }

    /** Starts again from the first page. */
    public final void reload() {
        generation++;
        // Cleared so the new page-1 request goes out even while an older one is still running; the
        // generation check drops that older answer.
        loading = false;
        currentPage = 0;
        // currentPage 0 with totalPages 1 makes loadNextPage ask for page 1; the first answer sets
        // the real total.
        totalPages = 1;
        // The size is taken before clear, for the removal notice.
        int count = adapter.items.size();
        adapter.items.clear();
        adapter.notifyItemRangeRemoved(0, count);
        stateView.showSkeleton(3);
        loadNextPage();
    }

    /** Loads the next page unless one is loading or the last page is in. */
    public final void loadNextPage() {
        // After page 3 of 3, currentPage equals totalPages and nothing more is asked for.
        if (loading || currentPage >= totalPages) {
            return;
        }
        loading = true;
        int page = currentPage + 1;
        // The loader gets the application context, which stays valid after the sheet closes.
        Context context = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1, new PickerLoader(this, context, page, jobId, filter),
                new PickerPageCallback(this, generation, page));
    }
}
