package com.draralio.app.ui.jobs;

/**
 * Pager / retry action for {@link JobsFragment}. {@code action} selects the behaviour:
 * <ul>
 *   <li>{@code 1}, {@code 2} — fetch the next page.</li>
 *   <li>any other value — reload the first page.</li>
 * </ul>
 */
public final class JobsActionRunnable implements Runnable {
    public final JobsFragment fragment;
    public final int action;

    public JobsActionRunnable(final JobsFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Case 0 and default both reload. JobsPageCallback passes 2 for a load-more retry and 3
        // for a first-page retry.
        switch (action) {
            case 0:
                fragment.reloadFirstPage();
                break;
            case 1:
            case 2:
                fragment.loadNextPage();
                break;
            default:
                fragment.reloadFirstPage();
                break;
        }
    }
}
