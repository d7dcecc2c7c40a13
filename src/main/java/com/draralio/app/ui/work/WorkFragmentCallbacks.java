/*
 * Routes three kinds of callback from the work screen back into WorkFragment: fragment results,
 * the screen-capture permission result, and swipe-to-refresh. The kind number matters only for
 * fragment results. There, 1 means a picker sheet returned a selection, and any other kind
 * requests capture. After a pick, the fragment reloads what depends on the choice and then
 * refreshes its status.
 */
package com.draralio.app.ui.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;

public final       class WorkFragmentCallbacks implements ActivityResultCallback<ActivityResult>, FragmentResultListener, SwipeRefreshLayout.OnRefreshListener {
  /**
   * Fixed at construction. onActivityResult and onRefresh ignore it.
   */
  public final int kind;
  public  final WorkFragment fragment;

        public WorkFragmentCallbacks(WorkFragment fragment, int kind) {
            this.kind = kind;
            this.fragment = fragment;
        }

        @Override public final void onFragmentResult(String requestKey, Bundle result) {
            int callbackKind = this.kind;
            WorkFragment workFragment = this.fragment;
            switch (callbackKind) {
                case 1:
                    String mode = result.getString("mode");

                    // A new job invalidates the cached job and link. When no post link is saved,
                    // which saveJob causes whenever the job changes, a snackbar is shown and the
                    // link picker opens for the saved job id.
                    if ("job".equals(mode)) {
                        workFragment.job = null;
                        workFragment.link = null;
                        if (AppUtils.isBlankOrNull(ThemeUtils.getWorkSettings(workFragment.requireContext().getApplicationContext()).getPostLinkId())) {
                            AppUtils.showSnackbarById(R.string.work_job_changed, workFragment);
                            PickerSheet.newInstance("link", ThemeUtils.getWorkSettings(workFragment.requireContext().getApplicationContext()).getJobId())
                                    .show(workFragment.getChildFragmentManager(), "pick");
                        }
                        workFragment.loadJob();
                    } else if("link".equals(mode)){
                        AppUtils.showSnackbarById(R.string.work_link_selected, workFragment);
                        workFragment.loadJob();
                    }else{
                        AppUtils.showSnackbarById(R.string.work_profile_selected, workFragment);

                    }
                    // Runs after every picker result, whatever the mode.
                    workFragment.updateStatus();
                    break;
                default:
                    workFragment.requestCapture();
            }
        }

        @Override public final void onActivityResult(ActivityResult result) {
            ActivityResult activityResult = result;
            Fragment host =  fragment;

            // Only RESULT_OK with data starts the capture service; anything else reports a cancel.
            if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                Intent serviceIntent = new Intent(host.requireContext(), FloatingWidgetService.class)
                        .putExtra("resultCode", activityResult.getResultCode())
                        .putExtra("resultIntent", activityResult.getData());
                Context context = host.requireContext();
                // From API 26 the capture service is started as a foreground service. Earlier
                // versions start it as a plain service.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } else {
               AppUtils.showSnackbarById(R.string.work_capture_cancelled, host);
            }
        }

        /**
         * Pull-to-refresh reloads the current job and the available count together.
         */
        @Override public final void onRefresh() {
            final       WorkFragment workFragment  = fragment;
            workFragment.loadJob();
            workFragment.loadAvailableCount();
        }
    }
