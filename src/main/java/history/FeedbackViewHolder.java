/*
 * Caches the four child views of an item_feedback row once, when the row is created, so that
 * FeedbackAdapter's binds only set text, image and badge without looking views up again.
 */
package history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;

/** ViewHolder of an item_feedback row in {@link FeedbackFragment}. */
public final class FeedbackViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView image;
    public final TextView message;
    public final TextView meta;
    /**
     * Shown or hidden on every bind by FeedbackAdapter, depending on whether the entry was seen.
     */
    public final TextView newBadge;

    public FeedbackViewHolder(View itemView)
    {
        super(itemView);
        image = itemView.findViewById(R.id.fb_image);
        newBadge = itemView.findViewById(R.id.fb_new);
        message = itemView.findViewById(R.id.fb_message);
        meta = itemView.findViewById(R.id.fb_meta);
    }
}
