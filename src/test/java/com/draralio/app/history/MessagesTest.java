/*
 * Checks the notifications screen reached from More: the order of messages, deleting one from its
 * row, and clearing all of them through the options menu after confirming. openMessages stores
 * three messages in NotificationStore before the activity is built, so the list loads them when it
 * first shows.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.R;
import com.draralio.app.net.NotificationStore;

import java.util.List;

import org.junit.Test;

public class MessagesTest extends ScreenTest {

    private RecyclerView openMessages() throws Exception {
        // Added oldest first; the list must show the last one added on top.
        for (String title : List.of("Welcome", "New job", "Payout sent")) {
            Notification message = new Notification();
            message.setTitle(title);
            message.setMessage(title + " for Amira");
            message.setDate("12-05-2025 09:30");
            NotificationStore.add(context, message);
        }
        openTab(R.id.nav_more);
        click(view(R.id.nav_notifications));
        return view(R.id.list);
    }

    @Test
    public void messagesAreListedNewestFirst() throws Exception {
        RecyclerView list = openMessages();

        assertEquals(3, list.getAdapter().getItemCount());
        // A row's first three texts are its title, message and date.
        assertEquals(List.of("Payout sent", "Payout sent for Amira", "12-05-2025 09:30"), texts(row(list, 0)).subList(0, 3));
        assertEquals("Welcome", texts(row(list, 2)).get(0));
        assertEquals(context.getString(R.string.more_notifications), title());
    }

    @Test
    public void aMessageIsDeletedFromItsRow() throws Exception {
        RecyclerView list = openMessages();
        click(row(list, 1).findViewById(R.id.message_delete));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Welcome", texts(row(list, 1)).get(0));
    }

    @Test
    public void theOptionsMenuClearsAllMessagesOnceConfirmed() throws Exception {
        RecyclerView list = openMessages();
        // Menu item 1 opens the clear-all dialog; pressing the negative button first shows that
        // cancelling keeps all three messages.
        shadowOf(main).clickMenuItem(1);
        settle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(1);
        settle();
        confirm();

        assertEquals(0, list.getAdapter().getItemCount());
        // Once the list is empty, the screen shows its empty-state title.
        assertTrue(screen().contains(context.getString(R.string.messages_empty_title)));
    }
}
