/*
 * Accepts names by a rule picked by kind: 0 takes names ending ".png", 1 names starting ".ae", 2
 * names starting "event" but not ending "_", and any other kind every name starting "event".
 */
package com.draralio.app.net;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filters, chosen by kind.
 */
public final class FileNameFilter implements FilenameFilter {

    public final int kind;

    public FileNameFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.kind) {
            case 0:
                return name.endsWith(".png");
            case 1:
                return name.startsWith(".ae");
            case 2:
                return name.startsWith("event") && !name.endsWith("_");
            default:
                return name.startsWith("event");
        }
    }
}
