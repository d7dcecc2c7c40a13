package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draralio.app.R;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.jobs.JobDetailFragment;
import com.draralio.app.ui.more.AddProfileSheet;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.more.ProfilesFragment;
import com.draralio.app.ui.more.StatsFragment;
import com.draralio.app.ui.tasks.TaskDetailFragment;
import com.draralio.app.ui.tasks.TaskClaimListener;
import com.draralio.app.ui.work.PickerItem;
import com.draralio.app.ui.work.WorkPrefs;

import app.coroutine.AppUtils;
import app.delegate.MultiRoleDelegate;

/**
 * Click handler for many screens; the kind fixes what the target is. 1 closes the screenshot
 * viewer, 2 expands or collapses a job description, 3 selects the job for work, 4 saves a new
 * profile, 5 starts the logout, 6 opens the add-profile sheet, 7 opens the feedback on rejected
 * screenshots, 8 goes to the Work tab, 10 opens a picker row's link.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ((DialogFragment) target).dismiss();
                return;
            case 2: {
                // The layout shows 4 lines; a tap shows all of them, the next one 4 again.
                TextView description = (TextView) target;
                description.setMaxLines(description.getMaxLines() == Integer.MAX_VALUE ? 4 : Integer.MAX_VALUE);
                return;
            }
            case 3: {
                // Another job becomes the work selection, which also clears the selected link.
                JobDetailFragment fragment = (JobDetailFragment) target;
                Context context = fragment.requireContext();
                SharedPreferences.Editor editor = WorkPrefs.getPrefsEditor(context);
                WorkPrefs.saveJob(context, editor, fragment.job);
                editor.apply();
                fragment.updateWorkButton();
                AppUtils.showSnackbarById(R.string.work_job_changed, fragment);
                return;
            }
            case 4:
                ((AddProfileSheet) target).submit();
                return;
            case 5: {
                // The waiting items are counted first, so the logout dialog can offer to delete
                // them.
                MoreFragment fragment = (MoreFragment) target;
                Context context = fragment.requireContext().getApplicationContext();
                RequestDispatcher.executeRequest(1, new PagedMapperTask(context, 5), new MultiRoleDelegate(17, fragment));
                return;
            }
            case 6:
                // Shown on the child fragment manager, where ProfilesFragment listens for
                // "profile_added".
                new AddProfileSheet().show(((ProfilesFragment) target).getChildFragmentManager(), "add_profile");
                return;
            case 7:
                // The feedback tab tells why screenshots were rejected.
                ((ActivityHost) ((StatsFragment) target).requireActivity()).showFragment(HistoryFragment.newInstance(2, null, null));
                return;
            case 8: {
                TaskDetailFragment fragment = ((TaskClaimListener) target).fragment;
                if (fragment.isAdded()) {
                    ((MainActivity) fragment.requireActivity()).bottomNav.setSelectedItemId(R.id.nav_work);
                }
                return;
            }
            default:
                AppUtils.openLink(view.getContext(), ((PickerItem) target).linkUrl);
                return;
        }
    }
}
