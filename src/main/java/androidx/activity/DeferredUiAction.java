package androidx.activity;

import android.view.View;

import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.StateView;
import com.draralio.app.ui.more.StatsFragment;

/**
 * The app's delayed and retry actions, chosen by kind: 15 auto-pastes into the post-link dialog,
 * 17 shows the state view's slow-network hint, 18 reloads the stats screen.
 */
public final class DeferredUiAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredUiAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15:
                // Auto-paste: only an https link into an empty field; the dialog checks it is
                // still added.
                ((PostLinkDialog) target).pasteFromClipboard(false);
                return;
            case 17:
                ((StateView) target).slowHint.setVisibility(View.VISIBLE);
                return;
            default:
                // Retry after an error: the card shows its placeholders again while loading.
                StatsFragment statsFragment = (StatsFragment) target;
                statsFragment.statsView.showLoading();
                statsFragment.loadStats();
                return;
        }
    }
}
