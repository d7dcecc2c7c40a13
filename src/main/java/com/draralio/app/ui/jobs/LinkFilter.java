/*
 * Holds one immutable set of link-list filter settings; the caller must pass a non-null query,
 * since isFiltered calls isEmpty on it.
 */
package com.draralio.app.ui.jobs;

/** The link list's filter: search text ("" for none) and the filter chips. */
public final class LinkFilter {

    public final String query;
    public final boolean sortMostLeft;
    public final boolean notUsed;
    public final boolean hideDone;
    /** A non-default order: such pages stay out of the per-job cache. */
    public final boolean modified;

    public LinkFilter(String query, boolean sortMostLeft, boolean notUsed, boolean hideDone) {
        this.query = query;
        this.sortMostLeft = sortMostLeft;
        this.notUsed = notUsed;
        this.hideDone = hideDone;
        // Only the sort chip makes the filter modified; the search text and the other chips do
        // not.
        this.modified = sortMostLeft;
    }

    /** True when the search text or a chip narrows the list, so an empty page means no match. */
    public boolean isFiltered() {
        // Sorting is left out because reordering never removes rows: sortMostLeft alone with an
        // empty query gives false.
        return !query.isEmpty() || notUsed || hideDone;
    }
}
