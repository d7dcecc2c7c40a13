/*
 * Holds the views of one item_profile row, looked up once when the holder is created so that each
 * bind reuses them. The avatar is a TextView, which the adapter fills with a letter; each cast
 * assumes the layout's view types match.
 */
package com.draralio.app.ui.more;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    public final TextView avatar;
    public final TextView link;
    public final MaterialButton menu;
    public final TextView name;
    public final TextView selected;
    public final TextView status;

    public ProfileViewHolder(View view) {
        super(view);
        this.avatar = (TextView) view.findViewById(R.id.profile_avatar);
        this.name = (TextView) view.findViewById(R.id.profile_name);
        this.link = (TextView) view.findViewById(R.id.profile_link);
        this.status = (TextView) view.findViewById(R.id.profile_status);
        this.selected = (TextView) view.findViewById(R.id.profile_selected);
        this.menu = (MaterialButton) view.findViewById(R.id.profile_menu);
    }
}
