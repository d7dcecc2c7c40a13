/*
 * Forwards each finished edit of a field to PostLinkDialog.updateEndIcon and does nothing in the
 * callbacks before and during a change.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.draralio.app.ui.PostLinkDialog;

/**
 * Text watcher by kind; kind 1 (the only kind) keeps the post-link field's end icon in step with
 * its text.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    /**
     * Held as Object and cast on each edit, so the caller must pass a PostLinkDialog.
     */
    public final Object dialog;

    public TextChangeWatcher(int kind, Object dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((PostLinkDialog) dialog).updateEndIcon();
    }
}
