/*
 * Keeps the title, body, date and delete-button views of one message row, looked up once per
 * holder so binding can reuse them.
 */
package com.draralio.app.ui.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

/** View holder for a message and its delete action. */
public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView body;
    public final TextView date;
    public final MaterialButton deleteButton;

    /**
     * The ids must be present in the row layout passed in; findViewById returns null for any that
     * is missing.
     */
    public MessageViewHolder(@NonNull View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.message_title);
        this.body = itemView.findViewById(R.id.message_body);
        this.date = itemView.findViewById(R.id.message_date);
        this.deleteButton = itemView.findViewById(R.id.message_delete);
    }
}
