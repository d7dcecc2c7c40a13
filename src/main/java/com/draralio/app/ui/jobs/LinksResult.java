package com.draralio.app.ui.jobs;

import java.util.ArrayList;
import java.util.List;

/** A page of links plus the total page count. */
public final class LinksResult {
    public final List links;
    public final int totalCount;

    /**
     * The list is kept by reference, not copied, so later changes to it show through.
     */
    public LinksResult(final int totalCount, final List links) {
        this.links = links;
        this.totalCount = totalCount;
    }
}
