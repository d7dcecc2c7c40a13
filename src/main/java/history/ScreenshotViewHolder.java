/*
 * Holds the views of one item_screenshot row, looked up once when the row is inflated, so binds
 * only set their contents. UploadedAdapter fills the image, labels, feedback text and menu button
 * on each bind.
 */
package history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

/** ViewHolder of an item_screenshot row, in the uploaded and the waiting lists. */
public final class ScreenshotViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView image;
    public final TextView type;
    public final TextView status;
    public final TextView job;
    public final TextView meta;
    public final TextView feedback;
    public final MaterialButton menuButton;
    public final MaterialButton actionButton;

    public ScreenshotViewHolder(View itemView)
    {
        super(itemView);
        image = itemView.findViewById(R.id.shot_image);
        type = itemView.findViewById(R.id.shot_type);
        status = itemView.findViewById(R.id.shot_status);
        job = itemView.findViewById(R.id.shot_job);
        meta = itemView.findViewById(R.id.shot_meta);
        feedback = itemView.findViewById(R.id.shot_feedback);
        // Its visibility, click listener and busy state are set on every bind by UploadedAdapter,
        // so a recycled row does not keep another item's state.
        menuButton = itemView.findViewById(R.id.shot_menu);
        actionButton = itemView.findViewById(R.id.shot_action);
    }
}
