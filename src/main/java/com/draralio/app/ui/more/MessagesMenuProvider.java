/*
 * Adds a single item with id 1 to the options menu and, when it is picked, asks for confirmation
 * in a Material dialog whose positive button carries a DialogClickListener bound to the fragment.
 */
package com.draralio.app.ui.more;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import app.handlers.DialogClickListener;

import com.draralio.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Options menu of {@link MessagesFragment} with a "clear messages" item that asks for confirmation. */
public final class MessagesMenuProvider implements MenuProvider {
    public final MessagesFragment messagesFragment;

    public MessagesMenuProvider(MessagesFragment messagesFragment) {
        this.messagesFragment = messagesFragment;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, 1, 0, R.string.messages_clear);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Other item ids return false so other menu providers or the activity can handle them.
            default:
                return false;
            case 1: {
                MessagesFragment fragment = this.messagesFragment;
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.messages_clear_title)
                        .setNegativeButton(R.string.action_cancel, null)
                        .setPositiveButton(R.string.messages_clear, new DialogClickListener(3, fragment))
                        .show();
                // True marks the item as handled.
                return true;
            }
        }
    }
}
