/*
 * Binds PickerItem rows into the picker sheet's list. The caller fills the public items list, and
 * the adapter inflates one item_picker row per entry inside a PickerViewHolder. Each row's look
 * comes from its item alone: title and subtitle, a status pill, a check icon for the current
 * selection, a dimmed and unclickable state when there is no action, and a trailing button when
 * the item carries a URL.
 */
package com.draralio.app.ui.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.jobs.JobTextUtils;
import com.google.android.material.color.MaterialColors;

import app.coroutine.AppUtils;
import app.handlers.ClickDispatcher;
import app.handlers.ClickListener;

import java.util.ArrayList;

public final         class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<PickerItem> items = new ArrayList<>();
  public final PickerSheet sheet;

        public PickerAdapter(PickerSheet sheet) {
            this.sheet = sheet;
        }

        @Override public final int getItemCount() {
            return items.size();
        }

        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PickerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_picker, parent, false));
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PickerViewHolder row = (PickerViewHolder) holder;
            PickerItem item = items.get(position);
            // A row is clickable only when it has an action. The loader leaves the action null for
            // unworkable jobs and for full links.
            boolean enabled = item.action != null;

            row.title.setText(item.title);
            row.subtitle.setVisibility(AppUtils.isBlankOrNull(item.subtitle) ? View.GONE : View.VISIBLE);
            // Link rows get up to 4 subtitle lines because their subtitle can hold a stats line
            // and a description. Other rows get 2.
            row.subtitle.setMaxLines(item.link != null ? 4 : 2);
            row.subtitle.setText(item.subtitle);

            // A link row always shows its remaining-count label. Otherwise a non-blank warning is
            // shown as status text. Otherwise the pill is hidden.
            if (item.link != null) {
                JobTextUtils.bindRemainingLabel(row.pill, item.link);
            } else if (!AppUtils.isBlankOrNull(item.warning)) {
                AppUtils.setStatusText(row.pill, item.warning, item.statusType);
            } else {
                row.pill.setVisibility(View.GONE);
            }

            row.check.setImageResource(item.selected ? R.drawable.ic_check_circle : R.drawable.ic_circle_outline);
            row.check.setColorFilter(MaterialColors.getColor(row.itemView.getContext(),
                    item.selected ? R.attr.colorPrimary : R.attr.colorOnSurfaceVariant, 0));

            row.itemView.setAlpha(enabled ? 1f : 0.55f);
            row.itemView.setEnabled(enabled);
            // Passing null clears any listener left over from a recycled row, so a disabled row
            // never fires another item's click.
            row.itemView.setOnClickListener(enabled ? new ClickDispatcher(this, 8, item) : null);

            if (item.linkUrl != null) {
                row.trailing.setVisibility(View.VISIBLE);
                row.trailing.setOnClickListener(new ClickListener(10, item));
            } else {
                row.trailing.setVisibility(View.GONE);
            }
        }
    }
