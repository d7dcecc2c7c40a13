/*
 * Runs a list reload or next-page load on TasksFragment, chosen by mode. Modes 0 and 2 call
 * reload(); mode 1 and every other mode call loadNextPage(). TasksPageListener passes mode 2 for a
 * first-page retry and mode 3 for a footer retry.
 */
package com.draralio.app.ui.tasks;

public final class TasksRefreshRunnable implements Runnable {
    public final int mode;
    public final TasksFragment fragment;

    public TasksRefreshRunnable(TasksFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        TasksFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                fragment.reload();
                break;
            }
            case 1: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                fragment.loadNextPage();
                break;
            }
            case 2: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                fragment.reload();
                break;
            }
            default: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                fragment.loadNextPage();
                break;
            }
        }
    }
}
