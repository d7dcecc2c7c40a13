package history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.FeedbackFragment;

import app.coroutine.AppUtils;
import app.handlers.ClickDispatcher;
import app.handlers.DateUtils;

import java.util.ArrayList;

import k1.l1_2;
import k1.m0_2;

import k7.a0_2;
import k7.c0_2;
import k7.w_2;

/** Universal adapter for {@link FeedbackFragment}. */
public final class FeedbackAdapter extends m0_2
{
    public final FeedbackFragment fragment;
    public final ArrayList<Dto.Feedback> items;

    /**
     * items is filled and replaced by FeedbackLoadCallback; this adapter only reads it while
     * binding.
     */
    public FeedbackAdapter(FeedbackFragment fragment)
    {
        this.items = new ArrayList<>();
        this.fragment = fragment;
    }

    @Override
    public final int b()
    {
        return items.size();
    }

    @Override
    public final void h(l1_2 viewHolder, int position)
    {
        FeedbackViewHolder holder = (FeedbackViewHolder) viewHolder;
        Dto.Feedback item = items.get(position);
        View itemView = holder.a;
        Context context = itemView.getContext();
        String message = item.message;
        holder.message.setText(message);
        String time = DateUtils.formatRelativeString(context, item.createDate);
        // The meta line is "job title · relative time", or only the time when the title is blank
        // or null.
        String meta = !AppUtils.isBlankOrNull(item.jobTitle) ? (item.jobTitle + " · " + time) : time;
        holder.meta.setText(meta);
        // Both branches set the badge because a reused holder may still show the previous row's
        // state.
        if (!item.seen)
        {
            AppUtils.setStatusText(holder.newBadge, fragment.q(R.string.status_new), 5);
        }
        else
        {
            holder.newBadge.setVisibility(View.GONE);
        }
        // A row without an image hides the view, and the other branch makes it VISIBLE again
        // because holders are reused.
        if (AppUtils.isBlankOrNull(item.imageUrl))
        {
            w_2.e().b(holder.image);
            holder.image.setVisibility(View.GONE);
        }
        else
        {
            holder.image.setVisibility(View.VISIBLE);
            // The request gets the screenshot id, not the feedback id, along with the URL.
            c0_2 request = AppUtils.createScreenshotRequest(item.imageUrl, item.screenshotId);
            request.c = true;
            a0_2 data = request.b;
            data.f = true;
            data.g = 17; // 17 is Gravity.CENTER
            request.a(holder.image, null);
        }
        // The listener captures the bound item, so it is rebuilt on every bind.
        itemView.setOnClickListener(new ClickDispatcher(this, 1, item));
    }

    @Override
    public final l1_2 j(RecyclerView parent, int viewType)
    {
        return new FeedbackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback, parent, false));
    }
}
