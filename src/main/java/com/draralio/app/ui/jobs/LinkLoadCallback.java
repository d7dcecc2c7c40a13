/*
 * Plays two roles, chosen by constructor. Built from a JobDetailFragment, request id, page and
 * LinkFilter, it applies a links-page load to that fragment, with the fields fragment, requestId,
 * registrationState and versionCode holding the fragment, its generation, the page and the filter.
 * Built from a Context alone, it lazily reads the package version and checks for push-registration
 * components of the Google Play services package, caching both under the object's lock.
 * extractToken is a standalone static helper.
 */
package com.draralio.app.ui.jobs;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.View;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.CacheStore;
import com.draralio.app.net.ProgressCallback;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.SkeletonView;
import com.draralio.app.ui.StateView;
import com.google.android.gms.common.util.PlatformVersion;

import app.coroutine.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class LinkLoadCallback implements ProgressCallback {

    public static String extractToken(o5.g_2 pendingData) {
        // Prefer the directly configured value when present.
        pendingData.a();
        final o5.h_2 data = pendingData.c;
        String token = data.e;
        if (token != null)
            return token;

        // Otherwise take the second segment of values shaped like 1:<id>:...
        pendingData.a();
        token = data.b;
        if (!token.startsWith("1:"))
            return token;

        // split drops trailing empty strings, so "1:" yields one segment and returns null below,
        // while "1:abc:xyz" yields three and returns "abc".
        String[] strings = token.split(":");
        if (strings.length < 2)
            return null;

        token = strings[1];
        // "1::x" splits into "1", "" and "x", so the empty second segment gives null rather than
        // an empty token.
        if (token.isEmpty())
            return null;

        return token;
    }

    /**
     * Holds the version code string after loadVersionInfo, or the LinkFilter from the
     * five-argument constructor, which onSuccess casts back.
     */
    public Object versionCode;
    /**
     * Holds the version name after loadVersionInfo, or the JobDetailFragment the load result is
     * applied to.
     */
    public Object fragment;
    public int requestId;
    /**
     * 0 until isPushAvailable finds a registration path, then 1 or 2; in a callback built with a
     * page, it holds that page number.
     */
    public int registrationState;
    public final Context context;

    public LinkLoadCallback(Context context) {
        registrationState = 0;
        this.context = context;
    }

    /**
     * If the package lookup fails, versionCode stays null, null is returned, and the next call
     * tries again.
     */
    public final synchronized String getVersionCode() {
        if (versionCode == null) {
            loadVersionInfo();
        }
        return (String) versionCode;
    }

    public final synchronized void loadVersionInfo() {

        final String packageName = this.context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(packageName,
                    0 /* basic info */);
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }

        if (packageInfo != null) {
            versionCode = Integer.toString(packageInfo.versionCode);
            fragment = packageInfo.versionName;
        }
    }

    /**
     * Once the state is nonzero, later calls skip the package queries. If the Play services
     * package lacks the send permission, the state stays 0, false is returned, and the check
     * repeats on the next call.
     */
    public final boolean isPushAvailable() {

        synchronized (this) {

            if (registrationState == 0) {

                PackageManager packageManager = this.context.getPackageManager();

                if (packageManager.checkPermission(
                        "com.google.android.c2dm.permission.SEND",
                        "com.google.android.gms") != -1) {

                    boolean foundService = false;

                    // Before Android O a resolvable registration service gives state 1; otherwise
                    // a resolvable token-request broadcast receiver gives state 2.
                    if (!PlatformVersion.isAtLeastO()) {
                        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                        intent.setPackage("com.google.android.gms");
                        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0 /* flags */);
                        if (resolveInfoList != null && resolveInfoList.size() > 0) {
                            registrationState = 1;
                            foundService = true;
                        }
                    }

                    if (!foundService) {
                        Intent intent = new Intent("com.google.iid.TOKEN_REQUEST");
                        intent.setPackage("com.google.android.gms");
                        List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0 /* flags */);
                        if (resolveInfoList != null && resolveInfoList.size() > 0) {
                            registrationState = 2;
                            foundService = true;
                        }
                    }

                    // With the permission granted but neither component resolved, the state still
                    // becomes nonzero by platform version, so the method returns true.
                    if (!foundService) {
                        registrationState = PlatformVersion.isAtLeastO() ? 2 : 1;
                        foundService = true;
                    }
                }
            }

            return (registrationState != 0);
        }
    }

    @Override
    public final void onSuccess(final Object result) {

        LinksResult data = (LinksResult) result;

        // Nothing is touched unless the fragment is added and requestId still equals
        // loadGeneration.
        if (((JobDetailFragment) fragment).isAdded()) {

            // A newer load request supersedes this one; its response is dropped.
            JobDetailFragment detail = (JobDetailFragment) fragment;
            if (requestId == detail.loadGeneration) {
                detail.linksLoading = false;
                detail.currentPage = registrationState; // = page loaded
                detail.totalPages  = data.totalCount;
                detail.loadMoreAdapter.hide();

                final int requestedPage = registrationState;
                final List links = data.links;
                if (requestedPage == 1) {

                    // Clearing lastSyncTime marks the rows as fresh, so a later failure with rows
                    // shown gets a snackbar rather than a saved-time note.
                    detail.lastSyncTime = 0;
                    // startTimeMillis is zeroed after reporting, so the uptime-based duration is
                    // recorded once per start, on the first page-1 success.
                    if (detail.startTimeMillis > 0) {
                        final long loadTime = SystemClock.uptimeMillis() - detail.startTimeMillis;
                        Telemetry.recordDuration(context, "job_page_links", loadTime);
                        detail.startTimeMillis = 0;
                    }

                    detail.linkList.setLinks(links);

                    if (links.isEmpty()) {
                        // The message depends on the LinkFilter held in versionCode: a filtered
                        // list reads as no match, otherwise the job has no links.
                        detail.linksStateView.showState(
                                R.drawable.ic_link,
                                null,
                                detail.getString(((LinkFilter) versionCode).isFiltered()
                                        ? R.string.links_no_match
                                        : R.string.job_links_empty),
                                null, null);
                    }
                    else {
                        // Hide the state view and stop its skeleton animation.
                        StateView stateView = detail.linksStateView;
                        // The pending show is removed first so it cannot make the view visible
                        // again, and alpha is reset to 1 for the next show.
                        stateView.removeCallbacks(stateView.slowRunnable);
                        stateView.slowHint.setVisibility(View.GONE);
                        SkeletonView skeleton = stateView.skeleton;
                        Animator animator = skeleton.pulseAnimator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        skeleton.pulseAnimator = null;
                        skeleton.setAlpha(1.0F);
                        skeleton.setLayerType(View.LAYER_TYPE_NONE, null);
                        skeleton.setVisibility(View.GONE);
                        stateView.setVisibility(View.GONE);
                    }
                }
                else {

                    // Append for subsequent pages (load-more).
                    LinksAdapter linkList = detail.linkList;
                    // New rows go after the existing ones: 15 rows plus a 10-link page notifies 10
                    // inserts starting at 15.
                    ArrayList items = linkList.items;
                    int size = items.size();
                    items.addAll(links);
                    linkList.notifyItemRangeInserted(size, links.size());
                }

                JobDetailFragment.stopRefreshIfIdle(detail);
            }
        }
    }

    @Override
    public final void onError(final ApiException apiException) {

        if (((JobDetailFragment) fragment).isAdded()) {

            JobDetailFragment detail = (JobDetailFragment) fragment;
            if (requestId == detail.loadGeneration) {
                detail.linksLoading = false;

                // registrationState holds the page here, so a failure on a later page keeps the
                // rows and puts the retry in the load-more row.
                if (registrationState > 1) {

                    // Append failure: show inline retry in the load-more row.
                    detail.loadMoreAdapter.showError(apiException, new JobDetailAction(detail, 3));
                }
                else if (detail.linkList.items.size() == 0) {
                    // A first-page failure with no rows replaces the list area with the error
                    // view; with rows present, a positive lastSyncTime means they came from
                    // onProgress.
                    detail.linksStateView.showError(apiException, new JobDetailAction(detail, 4));
                }
                else if (detail.lastSyncTime > 0) {
                    AppUtils.showSavedNote(detail, detail.lastSyncTime);
                }
                else {
                    AppUtils.showSnackbar(detail, apiException.getUserMessage());
                }

                JobDetailFragment.stopRefreshIfIdle(detail);
            }
        }
    }

    @Override
    public final void onProgress(final long key, final Object result) {

        LinksResult data = (LinksResult) result;

        if (((JobDetailFragment) fragment).isAdded()) {

            JobDetailFragment detail = (JobDetailFragment) fragment;
            if (requestId == detail.loadGeneration &&
                    // Cached payload only paints if the list is still empty;
                    // otherwise it would overwrite freshly-loaded data.
                    detail.linkList.items.size() <= 0 &&
                    !data.links.isEmpty()) {

                // key is kept in lastSyncTime; onSuccess clears it on page 1, and onError uses it
                // to label cached rows.
                detail.lastSyncTime = key;
                final List cachedLinks = data.links;

                detail.linkList.setLinks(cachedLinks);

                // Hide the state view and stop its skeleton animation.
                StateView stateView = detail.linksStateView;
                // Same teardown as onSuccess: the pending slow-hint callback is removed before
                // hiding, the pulse is cancelled, and alpha and layer type are reset.
                stateView.removeCallbacks(stateView.slowRunnable);
                stateView.slowHint.setVisibility(View.GONE);
                SkeletonView skeleton = stateView.skeleton;
                Animator animator = skeleton.pulseAnimator;
                if (animator != null) {
                    animator.cancel();
                }
                skeleton.pulseAnimator = null;
                skeleton.setAlpha(1.0F);
                skeleton.setLayerType(View.LAYER_TYPE_NONE, null);
                skeleton.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The Context is kept for the telemetry call in onSuccess.
     */
    public LinkLoadCallback(JobDetailFragment fragment, int requestId, int page, Context context, LinkFilter filter) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.registrationState = page;
        this.context = context;
        this.versionCode = filter;
    }
}
