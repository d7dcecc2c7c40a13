package app.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.ui.jobs.LoadingViewHolder;

/**
 * The footer row of a paged list: state 0 hides it, 1 shows an error with a retry button, 2 shows
 * a spinner while the next page loads.
 */
public final class LoadMoreAdapter extends RecyclerView.Adapter<LoadingViewHolder> {
    public int state;
    public ApiException error;
    public Runnable retry;

    public final void setState(int state, ApiException error, Runnable retry) {
        int before = getItemCount();
        this.state = state;
        this.error = error;
        this.retry = retry;
        int after = getItemCount();
        // The footer is one row or none, so it is inserted, removed or rebound at position 0.
        if (after > before) {
            notifyItemInserted(0);
        } else if (after < before) {
            notifyItemRemoved(0);
        } else if (after > 0) {
            notifyItemChanged(0);
        }
    }

    public final void hide() {
        setState(0, null, null);
    }

    public final void showError(ApiException error, Runnable retry) {
        setState(1, error, retry);
    }

    @Override
    public final int getItemCount() {
        return state == 0 ? 0 : 1;
    }

    @Override
    public final LoadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_load_more, parent, false));
    }

    @Override
    public final void onBindViewHolder(LoadingViewHolder holder, int position) {
        View row = holder.itemView;
        boolean failed = state == 1;
        row.findViewById(R.id.load_more_progress).setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        TextView message = row.findViewById(R.id.load_more_message);
        message.setVisibility(failed ? View.VISIBLE : View.GONE);
        message.setText(error != null ? error.getUserMessage() : row.getContext().getString(R.string.error_generic));
        View retryButton = row.findViewById(R.id.load_more_retry);
        retryButton.setVisibility(failed && retry != null ? View.VISIBLE : View.GONE);
        retryButton.setOnClickListener(failed && retry != null ? new RunnableClickListener(retry, 0) : null);
    }
}
