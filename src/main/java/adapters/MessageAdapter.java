package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.R;
import com.draralio.app.ui.more.MessageViewHolder;
import com.draralio.app.ui.more.MessagesFragment;

import java.util.ArrayList;
import java.util.List;

import app.handlers.ClickDispatcher;

/**
 * The rows of the messages screen, newest first as loaded; each row's delete button removes that
 * message.
 */
public final class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    public final MessagesFragment fragment;
    public final int variant;
    public List<Notification> items = new ArrayList<>();

    public MessageAdapter(MessagesFragment fragment, int variant) {
        this.fragment = fragment;
        this.variant = variant;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false));
    }

    @Override
    public final void onBindViewHolder(MessageViewHolder holder, int position) {
        Notification message = items.get(position);
        holder.title.setText(message.getTitle());
        holder.body.setText(message.getMessage());
        // The date is stored as display text when the message arrives.
        holder.date.setText(message.getDate());
        holder.deleteButton.setOnClickListener(new ClickDispatcher(this, 5, message));
    }
}
