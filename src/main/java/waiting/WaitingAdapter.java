/*
 * Binds each queued Comment to a screenshot row. A row shows the type label, a status that says
 * whether a post link is still needed, the job text, a relative date with the profile name, the
 * last post-link error and a thumbnail. The thumbnail is decoded at reduced size from the stored
 * Base64 screenshot and kept in the fragment's cache, so scrolling back does not decode it again.
 * Each bind sets fresh WaitingRowClickListener objects: kind 0 on the menu button and kind 1 on
 * the add-link button.
 */
package waiting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.ScreenshotStore;
import com.draralio.app.ui.history.WaitingFragment;

import app.coroutine.AppUtils;
import app.handlers.DateUtils;
import history.ScreenshotViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Adapter of the waiting list: one item_screenshot row per queued capture. */
public final class WaitingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final WaitingFragment fragment;
    public final int variant;
    /**
     * Replaced as a whole by the queue load (Dispatcher kind 18); this adapter only reads it.
     */
    public List items = new ArrayList();

    public WaitingAdapter(WaitingFragment fragment, int variant)
    {
        this.fragment = fragment;
        this.variant = variant;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ScreenshotViewHolder holder = (ScreenshotViewHolder) viewHolder;
        Comment comment = (Comment) items.get(position);
        Context context = holder.itemView.getContext();

        holder.type.setText(AppUtils.typeLabel(context, comment.getScType()));
        // A Post capture without its post link cannot upload until the link is added.
        boolean needsLink = CommentSync.isMissingPostLink(comment);
        AppUtils.setStatusText(holder.status, context.getString(needsLink ? R.string.waiting_need_link
                : R.string.history_waiting), needsLink ? 3 : 2);
        holder.job.setVisibility(AppUtils.isBlankOrNull(comment.getMessage()) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden, so a blank message leaves an empty, gone
        // view.
        holder.job.setText(comment.getMessage());
        // capturedAt is preferred, and createDate is used when it is null.
        String timestamp = comment.getCapturedAt() != null ? comment.getCapturedAt() : comment.getCreateDate();
        String date = DateUtils.formatRelativeString(context, timestamp);
        if (!AppUtils.isBlankOrNull(comment.getProfileName()))
        {
            // A blank or null profile name leaves the date alone. Otherwise the meta line reads
            // the date, a middle dot and the name.
            date = date + " · " + comment.getProfileName();
        }
        holder.meta.setText(date);
        // The last upload error for the post link, if any.
        holder.feedback.setVisibility(AppUtils.isBlankOrNull(comment.getPostLinkError()) ? View.GONE : View.VISIBLE);
        holder.feedback.setText(comment.getPostLinkError());

        Bitmap thumbnail = thumbnail(context, comment.getId());
        if (thumbnail != null)
        {
            holder.image.setImageBitmap(thumbnail);
        }
        else
        {
            holder.image.setImageResource(R.drawable.ic_image);
        }

        // Listeners are set on every bind because holders are reused, which ties each listener to
        // the comment at this position.
        holder.menuButton.setVisibility(View.VISIBLE);
        holder.menuButton.setOnClickListener(new WaitingRowClickListener(this, comment, 0));
        holder.actionButton.setVisibility(needsLink ? View.VISIBLE : View.GONE);
        // Setting null when no link is needed drops a listener left by an earlier row that used
        // this holder.
        holder.actionButton.setOnClickListener(needsLink ? new WaitingRowClickListener(this, comment, 1) : null);
    }

    /**
     * The stored screenshot scaled down to about 320 px on its long side, kept in the fragment's
     * cache by row id; null when the row has none.
     */
    public final Bitmap thumbnail(Context context, String id)
    {
        // Only decoded bitmaps are cached, so a row without a stored screenshot reads the store
        // again on every bind.
        Bitmap bitmap = (Bitmap) fragment.cache.get(id);
        if (bitmap != null)
        {
            return bitmap;
        }
        String stored = ScreenshotStore.getScreenshotBase64(context, id);
        if (AppUtils.isBlankOrNull(stored))
        {
            return null;
        }
        byte[] png = Base64.decode(stored, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, so measuring does not allocate the full
        // image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        int sample = 1;
        // The sample doubles until the long side fits in 320. A 1080x2400 capture gives 2400, 1200
        // and 600 at samples 1, 2 and 4, then stops at 8 with 300, and decodes to about 135x300.
        while (Math.max(options.outWidth, options.outHeight) / sample > 320)
        {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeByteArray(png, 0, png.length, options);
        // A failed decode returns null and is not cached, so the next bind tries again.
        if (bitmap != null)
        {
            fragment.cache.put(id, bitmap);
        }
        return bitmap;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new ScreenshotViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screenshot, parent, false));
    }
}
