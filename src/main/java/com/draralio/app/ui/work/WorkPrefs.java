/*
 * Stores and checks the user's work selection of job, post link and profile in the
 * Draralio_ConfigurePreference file, and reads current values through ThemeUtils work settings. It
 * also decides whether a job can be worked on, returning a string resource for the first reason it
 * cannot. saveJob and savePostLink only stage writes on an editor that the caller must apply,
 * while saveProfile applies its own.
 */
package com.draralio.app.ui.work;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.R;
import com.draralio.app.net.Dto;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;

/**
 * Reads and writes the work selection ({@code Draralio_ConfigurePreference}): the chosen
 * job, post link and profile.
 */
public abstract class WorkPrefs {

  /** Editor for the work selection store. */
  public static SharedPreferences.Editor getPrefsEditor(Context context) {
    return context.getApplicationContext().getSharedPreferences("Draralio_ConfigurePreference", Context.MODE_PRIVATE).edit();
  }

  public static boolean hasJob(Context context) {
    return !AppUtils.isBlankOrNull(
            ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId());
  }

  /**
   * A null job id never matches, even when no job is saved.
   */
  public static boolean isSelectedJob(Context context, String jobId) {
    return jobId != null && jobId.equals(
            ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId());
  }

  /** The string resource explaining why a job can't be worked on, or 0 if it can. */
  public static int getWorkabilityReason(Context context, Dto.Job job) {
    // Checks run in a fixed order and the first match wins. A job that is both rejected and paused
    // reports rejected.
    if (job.finished || job.archived) {
      return R.string.job_not_workable_finished;
    }
    if (job.rejected) {
      return R.string.job_not_workable_rejected;
    }
    if (!job.approved) {
      return R.string.job_not_workable_pending;
    }
    if (Boolean.TRUE.equals(job.paused)) {
      return R.string.job_not_workable_paused;
    }
    // A team job is workable only when a non-blank teamId is stored in the user preferences file.
    if (job.applyAsTeam) {
      SharedPreferences user = context.getSharedPreferences("Draralio_UserPreferences", Context.MODE_PRIVATE);
      if (AppUtils.isBlankOrNull(user.getString("teamId", ""))) {
        return R.string.job_not_workable_team;
      }
    }
    return 0;
  }

  /** Save a job to the work selection; changing jobs clears the selected link. */
  public static void saveJob(Context context, SharedPreferences.Editor editor, Dto.Job job) {
    // Compared against the saved job before any new value is staged.
    boolean differentJob = !job.jobId.equals(
            ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId());
    editor.putString("jobId", job.jobId)
            .putString("jobTitle", job.title)
            .putString("jobDescription", job.description == null ? "" : job.description)
            .putBoolean("applyAsTeam", job.applyAsTeam)
            .putString("jobStatus", "Approved");
    if (differentJob) {
      savePostLink(editor, null);
    }
  }

  public static void savePostLink(SharedPreferences.Editor editor, Dto.Link link) {
    // A null link writes empty strings, which callers treat as no link. The display text falls
    // back to the URL when the link text is blank.
    editor.putString("postLinkId", link == null ? "" : link.id)
            .putString("postLink", link == null ? "" : link.link)
            .putString("postLinkText", link == null ? "" : (AppUtils.isBlankOrNull(link.text) ? link.link : link.text));
  }

  public static void saveProfile(Context context, Dto.Profile profile) {
    getPrefsEditor(context)
            .putString("profileId", profile == null ? "" : profile.id)
            .putString("profileName", profile == null ? "" : profile.name)
            .putString("profileLink", profile == null ? "" : profile.link)
            .apply();
  }
}
