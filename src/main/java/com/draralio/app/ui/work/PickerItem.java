package com.draralio.app.ui.work;

import com.draralio.app.net.Dto;

/**
 * Plain row data, filled by PickerLoader and bound by PickerAdapter.
 */
public final         class PickerItem {
        public String title, subtitle, warning, linkUrl;
        public boolean selected;
        public int statusType;
        public Dto.Link link;          // set for link rows; the pill is bound from it
        public Runnable action;        // null = disabled row

    }
