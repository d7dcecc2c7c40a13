/*
 * Shows Dto.Job entries as RecyclerView rows: onCreateViewHolder inflates item_job into a
 * JobViewHolder, and onBindViewHolder fills title, description, dates, status and two optional
 * chips from the job at that position. The selected chip is read from WorkPrefs at bind time, so
 * refresh() is what brings rows in line after the stored selection changes.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.work.WorkPrefs;

import app.handlers.ClickDispatcher;
import app.coroutine.AppUtils;

import java.util.ArrayList;

/** Adapter for the job rows. */
public final class JobsAdapter extends RecyclerView.Adapter {

    public final JobsFragment jobsFragment;
    /**
     * Backing list read by getItemCount and onBindViewHolder; code that changes it must notify the
     * adapter afterwards so rows match its contents.
     */
    public final ArrayList<Dto.Job> jobs = new ArrayList<>();

    public JobsAdapter(JobsFragment fragment) {
        this.jobsFragment = fragment;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new JobViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_job, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JobViewHolder jobHolder = (JobViewHolder) holder;
        Dto.Job job = jobs.get(position);
        final Context context = jobHolder.itemView.getContext();
        String title = job.title;
        jobHolder.title.setText(title);
        // A null or blank description falls back to the job_description_none string.
        jobHolder.description.setText(AppUtils.isBlankOrNull(job.description) ? jobsFragment.getString(R.string.job_description_none) : job.description);
        jobHolder.dates.setText(JobTextUtils.describeJobDates(context, job));
        JobTextUtils.bindJobStatus(jobHolder.status, job);
        boolean teamJob = job.applyAsTeam;
        if (teamJob) {
            AppUtils.setStatusText(jobHolder.team, jobsFragment.getString(R.string.status_team), 6);
        } else {
            jobHolder.team.setVisibility(View.GONE);
        }
        if (WorkPrefs.isSelectedJob(context, job.jobId)) {
            AppUtils.setStatusText(jobHolder.selected, jobsFragment.getString(R.string.status_selected), 5);
        } else {
            jobHolder.selected.setVisibility(View.GONE);
        }
        // The listener keeps this adapter and the job bound at this moment, so a click reports the
        // job shown in the row.
        jobHolder.itemView.setOnClickListener(new ClickDispatcher(this, 4, job));
    }

    @Override
    public final int getItemCount() {
        return jobs.size();
    }

    /** Rebinds every row, so the selected-job chip follows the stored selection. */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
