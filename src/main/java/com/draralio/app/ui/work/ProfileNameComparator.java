/*
 * Orders profiles by name, ignoring case. String.valueOf turns a null name into "null" instead of
 * throwing.
 */
package com.draralio.app.ui.work;

import com.draralio.app.net.Dto;

import java.util.Comparator;

public final         class ProfileNameComparator implements Comparator<Dto.Profile> {
        @Override public final int compare(Dto.Profile profile1, Dto.Profile profile2) {
            return String.valueOf(profile1.name).compareToIgnoreCase(String.valueOf(profile2.name));
        }
    }
