package com.draralio.app.ui.jobs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.draralio.app.R;

import app.coroutine.AppUtils;

/** Copies the {@link LinkItem}'s link to the clipboard on long-press. */
public final class LinkCopyListener implements View.OnLongClickListener {
    public final LinksAdapter adapter;
    public final Context context;
    public final LinkItem item;

    public LinkCopyListener(final LinksAdapter adapter, final Context context, final LinkItem item) {
        this.adapter = adapter;
        this.context = context;
        this.item = item;
    }

    @Override
    public boolean onLongClick(final View v) {
        final String link = item.link.link;
        // If the clipboard service is unavailable nothing is copied, yet
        // the copied message still shows.
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        }
        AppUtils.showSnackbarById(R.string.link_copied, adapter.fragment);
        // Returning true consumes the long press, so the Open click does not also fire.
        return true;
    }
}
