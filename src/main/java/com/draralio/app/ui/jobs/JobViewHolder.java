/*
 * Holds the views of one item_job row, looked up once when the holder is created so JobsAdapter
 * can fill them on each bind without repeated findViewById calls.
 */
package com.draralio.app.ui.jobs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;

/** View holder for a job row and its status chips. */
public final class JobViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView description;
    public final TextView dates;
    public final TextView status;
    public final TextView team;
    public final TextView selected;

    /**
     * Each id must exist in the inflated row layout; findViewById returns null for a missing one,
     * and binding that field would then throw.
     */
    public JobViewHolder(@NonNull View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.job_title);
        this.description = itemView.findViewById(R.id.job_description);
        this.dates = itemView.findViewById(R.id.job_dates);
        this.status = itemView.findViewById(R.id.job_status);
        this.team = itemView.findViewById(R.id.job_team);
        this.selected = itemView.findViewById(R.id.job_selected);
    }
}
