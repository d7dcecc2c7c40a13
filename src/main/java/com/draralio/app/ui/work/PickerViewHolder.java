/*
 * Holds the check icon, title, subtitle, pill and trailing button of one item_picker row. They are
 * looked up once when the holder is created, so PickerAdapter can rebind them each time the row is
 * recycled.
 */
package com.draralio.app.ui.work;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

public final class PickerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView check;
        public final TextView title, subtitle, pill;
        public final MaterialButton trailing;

        public PickerViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.item_check);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
            pill = view.findViewById(R.id.item_pill);
            trailing = view.findViewById(R.id.item_trailing);
        }
    }
