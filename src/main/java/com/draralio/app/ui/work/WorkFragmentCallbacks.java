package com.draralio.app.ui.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.t0_2;
import androidx.fragment.app.w_2;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;

import compat.ServiceStarter;
import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import refresh.RefreshListener;

/**
 * One object serves fragment results, activity results and refresh. kind only changes how fragment
 * results are handled.
 */
public final       class WorkFragmentCallbacks implements androidx.activity.result.c_2, t0_2, RefreshListener {
  public final int kind;
  public  final WorkFragment fragment;

        public WorkFragmentCallbacks(WorkFragment fragment, int kind) {
            this.kind = kind;
            this.fragment = fragment;
        }

        /**
         * Kind 1 handles the picker sheet's result. Any other kind starts capture and ignores the
         * bundle.
         */
        @Override public final void e(String requestKey, Bundle result) {
            int callbackKind = this.kind;
            WorkFragment workFragment = this.fragment;
            switch (callbackKind) {
                case 1:
                    // Any mode other than "job" or "link", including null, is treated as a profile
                    // pick.
                    String mode2 = result.getString("mode");

                    if ("job".equals(mode2)) {
                        // The cached job and link are dropped so that loadJob fetches them again.
                        workFragment.job = null;
                        workFragment.link = null;
                        // saveJob clears the link when the job changes. An empty link id therefore
                        // opens the link picker for the new job straight away.
                        if (AppUtils.isBlankOrNull(ThemeUtils.getWorkSettings(workFragment.P().getApplicationContext()).getPostLinkId())) {
                            AppUtils.showSnackbarById(R.string.work_job_changed, workFragment);
                            PickerSheet.newInstance("link", ThemeUtils.getWorkSettings(workFragment.P().getApplicationContext()).getJobId())
                                    .Y(workFragment.l(), "pick");
                        }
                        workFragment.loadJob();
                    } else if("link".equals(mode2)){
                        AppUtils.showSnackbarById(R.string.work_link_selected, workFragment);
                        workFragment.loadJob();
                    }else{
                        AppUtils.showSnackbarById(R.string.work_profile_selected, workFragment);

                    }
                    // Runs for every mode, including profile picks, which do not reload the job.
                    workFragment.updateStatus();
                    break;
                default:
                    workFragment.requestCapture();
            }
        }

        @Override public final void d(Object result) {
            androidx.activity.result.b_2 activityResult = (androidx.activity.result.b_2) result;
            w_2 w =  fragment;

            // Only RESULT_OK with data starts the capture service; anything else reports a cancel.
            if (activityResult.s == Activity.RESULT_OK && activityResult.t != null) {
                Intent serviceIntent = new Intent(w.P(), FloatingWidgetService.class)
                        .putExtra("resultCode", activityResult.s)
                        .putExtra("resultIntent", activityResult.t);
                Context context = w.P();
                // From API 26 the service has to be started as a foreground service; older
                // versions use startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ServiceStarter.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } else {
               AppUtils.showSnackbarById(R.string.work_capture_cancelled, w);
            }
        }

        /**
         * Pull-to-refresh reloads both the job and the available count.
         */
        @Override public final void onRefresh() {
            final       WorkFragment workFragment  = fragment;
            workFragment.loadJob();
            workFragment.loadAvailableCount();
        }
    }
