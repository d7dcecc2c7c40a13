/*
 * Binds feedback entries to item_feedback rows for a RecyclerView. The items list starts empty and
 * is filled by FeedbackLoadCallback, which clears or appends to it and then notifies this adapter.
 * Each bind sets the message, a meta line, a "new" badge for unseen entries, an optional image
 * loaded through Picasso, and a row click handler.
 */
package history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.FeedbackFragment;

import app.coroutine.AppUtils;
import app.handlers.ClickDispatcher;
import app.handlers.DateUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/** Adapter of the feedback list in {@link FeedbackFragment}. */
public final class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final FeedbackFragment fragment;
    public final ArrayList<Dto.Feedback> items;

    public FeedbackAdapter(FeedbackFragment fragment)
    {
        this.items = new ArrayList<>();
        this.fragment = fragment;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        FeedbackViewHolder holder = (FeedbackViewHolder) viewHolder;
        Dto.Feedback item = items.get(position);
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        holder.message.setText(item.message);
        String time = DateUtils.formatRelativeString(context, item.createDate);
        // The meta line is the job title, a middle dot and the relative time (title + " · " +
        // time). With a blank or null title only the time is shown.
        String meta = !AppUtils.isBlankOrNull(item.jobTitle) ? (item.jobTitle + " · " + time) : time;
        holder.meta.setText(meta);
        // Unseen entries get the status_new text through setStatusText with the extra argument 5.
        // Seen entries have the badge hidden.
        if (!item.seen)
        {
            AppUtils.setStatusText(holder.newBadge, fragment.getString(R.string.status_new), 5);
        }
        else
        {
            holder.newBadge.setVisibility(View.GONE);
        }
        if (AppUtils.isBlankOrNull(item.imageUrl))
        {
            // Cancelling any pending Picasso load before hiding the view stops an earlier request
            // for this recycled view from filling the image later.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setVisibility(View.GONE);
        }
        else
        {
            holder.image.setVisibility(View.VISIBLE);
            // The request is built from the image URL and the screenshot id. fit and centerCrop
            // scale the picture to the ImageView's bounds.
            RequestCreator request = AppUtils.createScreenshotRequest(item.imageUrl, item.screenshotId);
            request.fit();
            request.centerCrop();
            request.into(holder.image);
        }
        // A new ClickDispatcher with mode 1 is made on every bind, so the listener carries the
        // item now at this position and not one from an earlier bind.
        itemView.setOnClickListener(new ClickDispatcher(this, 1, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new FeedbackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback, parent, false));
    }
}
