/*
 * Runs as a network call that fetches one page for the picker and turns it into PickerItem rows
 * inside a PickerResult. The sheet's mode picks the source. "job" pages through jobs, "link" pages
 * through the links of jobId under the given filter, and any other mode loads all profiles as one
 * page. Each branch marks the row that matches the saved work selection. It attaches an action
 * only to rows that can be picked, and the adapter uses that to enable or dim them.
 */
package com.draralio.app.ui.work;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.jobs.LinkFilter;
import com.draralio.app.ui.jobs.JobTextUtils;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import dialog.CardAction;
import dialog.PlaceholderAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches one page of the jobs / links / profiles list and shapes it into
 * {@link PickerItem} rows (selection, status pill, per-row action).
 */
  public final class PickerLoader implements NetworkCall {

  public final PickerSheet sheet;
  public final Context context;
  public final int page;
  public final String jobId;
  public final LinkFilter filter;

  public PickerLoader(PickerSheet sheet, Context context, int page, String jobId, LinkFilter filter) {
    this.sheet = sheet;
    this.context = context;
    this.page = page;
    this.jobId = jobId;
    this.filter = filter;
  }

  @Override public final Object run() {
    Context context = this.context;
    int page = this.page;
    String mode = sheet.mode;
    // For jobs, finished or archived ones are dropped. Workable jobs keep server order, and
    // unworkable ones are collected apart and appended after them.
    if ("job".equals(mode)) {
      Dto.Paged paged = DraralioApi.getJobs(context, page, true);
      final ArrayList<PickerItem> items = new ArrayList<>();
      List<PickerItem> unworkable = new ArrayList<>();
      if (paged.items != null) {
        for (Dto.Job job : (List<Dto.Job>) paged.items) {
          if (job.finished || job.archived) {
            continue;
          }
          PickerItem item = new PickerItem();
          item.title = job.title;
          item.subtitle = JobTextUtils.describeJobSummary(context, job);
          item.selected = WorkPrefs.isSelectedJob(context, job.jobId);
          int reason = WorkPrefs.getWorkabilityReason(context, job);
          // A non-zero reason is a string resource. Rejected jobs get status type 3 and other
          // blocked jobs get 2, and none of these rows gets an action.
          if (reason != 0) {
            item.warning = context.getString(reason);
            item.statusType = job.rejected ? 3 : 2;
            unworkable.add(item);
          } else {
            // Team jobs stay pickable but show a team pill with status type 6.
            if (job.applyAsTeam) {
              item.warning = context.getString(R.string.status_team);
              item.statusType = 6;
            }
            item.action = new CardAction(context, 21, job);
            items.add(item);
          }
        }
        // Example: a page of A (pending), B (workable) and C (finished) yields rows B then A, and
        // C never appears.
        items.addAll(unworkable);
      }
      return new PickerResult(paged.totalPages, items);
    }
    if ("link".equals(mode)) {
      Dto.Paged paged = DraralioApi.getJobLinks(page, context, filter, jobId);
      final ArrayList<PickerItem> items = new ArrayList<>();
      List<PickerItem> full = new ArrayList<>();
      if (paged.items != null) {
        String currentLinkId = ThemeUtils.getWorkSettings(context.getApplicationContext()).getPostLinkId();
        for (Dto.Link link : (List<Dto.Link>) paged.items) {
          PickerItem item = new PickerItem();
          item.title = AppUtils.isBlankOrNull(link.text) ? link.link : link.text;
          // A blank description, or the literal text "None", counts as absent, so the subtitle is
          // just the stats line. A null myCount prints as a dash.
          String description = AppUtils.isBlankOrNull(link.description) || "None".equals(link.description) ? null : link.description;
          item.subtitle = context.getString(R.string.link_stats_short,
                  link.limit, link.comments, link.myCount == null ? "–" : String.valueOf(link.myCount))
                  + (description == null ? "" : "\n" + description);
          item.selected = link.id.equals(currentLinkId);
          item.link = link;
          item.linkUrl = link.link;
          Integer remaining = JobTextUtils.getRemainingLinks(link);
          // Only a known remaining count of exactly 0 marks a link as full; a null count keeps it
          // pickable. Full links get no action and are listed after the open ones.
          if (remaining != null && remaining == 0) {
            context.getString(R.string.link_full);
            full.add(item);
          } else {
            item.action = new LinkPickAction(context, jobId, link);
            items.add(item);
          }
        }
        items.addAll(full);
      }
      return new PickerResult(paged.totalPages, items);
    }
    // Any other mode lists the profiles.
    List<Dto.Profile> profiles = DraralioApi.getProfiles(context);
    final ArrayList<PickerItem> items = new ArrayList<>();
    String currentProfileId = ThemeUtils.getWorkSettings(context.getApplicationContext()).getProfileId();
    // A leading "none" row always comes first and counts as selected while the saved profile id is
    // blank.
    PickerItem none = new PickerItem();
    none.title = context.getString(R.string.pick_profile_none);
    none.selected = AppUtils.isBlankOrNull(currentProfileId);
    none.action = new PlaceholderAction(context, 4);
    items.add(none);
    List<Dto.Profile> ordered = new ArrayList<>(profiles);
    // Sorting a copy leaves the API's list untouched. Names are compared case-insensitively.
    Collections.sort(ordered, new ProfileNameComparator());
    for (Dto.Profile profile : ordered) {
      PickerItem item = new PickerItem();
      item.title = profile.name;
      item.subtitle = profile.link;
      item.selected = profile.id.equals(currentProfileId);
      // Unapproved profiles show a warning pill but keep their action, so they can still be
      // picked.
      if (!profile.approved) {
        item.warning = context.getString(R.string.profile_not_approved);
        item.statusType = 2;
      }
      item.action = new CardAction(context, 20, profile);
      items.add(item);
    }
    // Profiles are not paged, so this branch always reports one page.
    return new PickerResult(1, items);
  }
}
