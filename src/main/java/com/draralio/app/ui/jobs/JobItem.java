package com.draralio.app.ui.jobs;

/** The link list's filter: search text ("" for none) and the filter chips. */
public final class JobItem {

    public final String query;
    public final boolean sortMostLeft;
    public final boolean notUsed;
    public final boolean hideDone;

    public JobItem(String query, boolean sortMostLeft, boolean notUsed, boolean hideDone) {
        this.query = query;
        this.sortMostLeft = sortMostLeft;
        this.notUsed = notUsed;
        this.hideDone = hideDone;
    }
}
