/*
 * Binds uploaded screenshots to item_screenshot rows for UploadedFragment's list.
 * UploadedLoadCallback replaces the items list as a whole. The fragment's deletingId is set by
 * DialogClickListener and cleared by ScreenshotDeleteCallback, and it marks which row's menu
 * button shows as busy. Each bind sets the type, status, job, meta line, optional feedback text,
 * delete menu and image. ScreenshotClickListener mode 0 goes on the menu and mode 1 on the row.
 */
package history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.UploadedFragment;

import app.coroutine.AppUtils;
import app.handlers.DateUtils;
import app.db.ThemeUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/** Adapter of the uploaded screenshots in {@link UploadedFragment}. */
public final class UploadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final UploadedFragment fragment;
    public final ArrayList<Dto.Screenshot> items;

    public UploadedAdapter(UploadedFragment fragment)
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
        ScreenshotViewHolder holder = (ScreenshotViewHolder) viewHolder;
        Dto.Screenshot item = items.get(position);
        View itemView = holder.itemView;
        Context context = itemView.getContext();

        holder.type.setText(AppUtils.typeLabel(context, item.screenshotType));
        AppUtils.bindStatus(holder.status, item.approved, item.rejected);
        holder.job.setText(item.jobTitle);
        // capturedAt is used when it is non-null, even if empty. createDate is used only when
        // capturedAt is null.
        String timestamp = item.capturedAt != null ? item.capturedAt : item.createDate;
        String date = DateUtils.formatRelativeString(context, timestamp);
        // With a profile name the meta reads "<relative time> · <profile name>". Otherwise only
        // the relative time is shown.
        if (!AppUtils.isBlankOrNull(item.profileName))
        {
            date = date + " · " + item.profileName;
        }
        holder.meta.setText(date);
        // Visibility and text are set on every bind, so a recycled row never keeps another item's
        // feedback.
        holder.feedback.setVisibility(AppUtils.isBlankOrNull(item.feedback)
                ? View.GONE : View.VISIBLE);
        holder.feedback.setText(item.feedback);

        // Only deletable rows get the menu button.
        boolean canDelete = item.canDelete;
        holder.menuButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        // Passing null clears a listener left over from a deletable item that used this recycled
        // row.
        holder.menuButton.setOnClickListener(canDelete ? new ScreenshotClickListener(this, item, 0) : null);
        // The row whose id equals deletingId is the one being deleted. item.id must be non-null, or
        // equals throws.
        ThemeUtils.setBusy(holder.menuButton, item.id.equals(fragment.deletingId));

        // Without an image URL the placeholder drawable is set directly. With a URL the same
        // drawable is the request's placeholder.
        if (AppUtils.isBlankOrNull(item.imageUrl))
        {
            // Cancelling stops a pending load for this view's previous item from replacing the
            // placeholder set next.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_image);
        }
        else
        {
            // The screenshot's own id is passed with the URL here, while FeedbackAdapter passes
            // its screenshotId field.
            RequestCreator request = AppUtils.createScreenshotRequest(item.imageUrl, item.id);
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.ic_image);
            request.into(holder.image);
        }
        // Tapping the row outside the menu button opens the viewer through mode 1.
        itemView.setOnClickListener(new ScreenshotClickListener(this, item, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ScreenshotViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screenshot, parent, false));
    }
}
