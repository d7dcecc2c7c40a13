package h;

import android.view.View;

/**
 * Stand-in for appcompat's TooltipCompatHandler, which R8 renamed: C is the pending handler, D the
 * active one, s the anchor view, a() hides the tooltip, b(handler) sets the pending handler. The
 * constructor attaches the handler to the anchor. No job runs through it.
 */
public final class y3_2 implements View.OnLongClickListener {
    public static y3_2 C;
    public static y3_2 D;

    public final View s;
    public final CharSequence text;

    public y3_2(View anchor, CharSequence tooltipText) {
        this.s = anchor;
        this.text = tooltipText;
        anchor.setOnLongClickListener(this);
    }

    public void a() {
        if (D == this) D = null;
    }

    public static void b(y3_2 handler) {
        C = handler;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only records the active handler; appcompat also shows the tooltip popup near the anchor.
        D = this;
        return true;
    }
}
