package actions;

import android.content.Context;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.DraralioApi;

import java.util.List;

import db.DbHelper;

/**
 * Background steps run through RequestDispatcher.execute, chosen by kind: 18 marks feedback ids as
 * seen, any other kind deletes one queued comment.
 */
public final class ActionTask implements Runnable {
    public final Context context;
    public final int kind;
    public final Object payload;

    public ActionTask(Context context, int kind, Object payload) {
        this.context = context;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                // The seen mark is best effort; the next load sends the ids again.
                try {
                    DraralioApi.markFeedbackSeen(context, (List) payload);
                } catch (Exception ignored) {
                }
                return;
            default:
                // As CommentSync.clearAll does for every comment: the screenshot is released first,
                // then the row is deleted and the listeners reload.
                Comment comment = (Comment) payload;
                CommentSync.releaseScreenshot(context, comment);
                new DbHelper(context).getWritableDatabase().delete("Comment", "id=?", new String[]{comment.getId()});
                CommentSync.notifyChanged();
                return;
        }
    }
}
