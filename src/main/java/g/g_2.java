/*
 * Each instance stores its constructor arguments in the generic slots s to w, and run switches on
 * kind to use them. Kinds 0 and 1 reach their target through the CallbackAdapter in s. Kind 2 only
 * keeps data for reading elsewhere.
 */
package g;

import android.os.Bundle;

import app.bridge.CallbackAdapter;

import c4.e6_2;

import com.draralio.app.Services.FloatingWidgetService;

/**
 * One Runnable type serves several roles, picked by kind: 0 opens the submenu of a hovered menu
 * item after closing the next cascading menu, 1 logs a measurement event on the measurement
 * worker, and 2 carries the context of a floating-widget capture upload (service, image hash and
 * capture type) that MultiRoleDelegate.deliver reads; it does nothing when run.
 */
public final class g_2 implements Runnable {

    public final int kind;

    /**
     * Slots by kind. s holds the CallbackAdapter for kinds 0 and 1. t holds the h_2, which may be
     * null, or the event name. u holds the q_2 item, the event params or the capture type. v holds
     * the o_2 menu or the image hash. w holds the service, for kind 2 only.
     */
    public final Object s;

    public final Object t;

    public final Object u;

    public final Object v;

    public final Object w;

    /**
     * The kind is taken as given here, while the other two constructors fix it at 1 and 2.
     */
    public g_2(CallbackAdapter adapter, h_2 nextInfo, q_2 item, o_2 menu, int kind) {
        this.kind = kind;
        this.s = adapter;
        this.t = nextInfo;
        this.u = item;
        this.v = menu;
        this.w = null;
    }

    public g_2(CallbackAdapter adapter, String name, Bundle params) {
        this.kind = 1;
        this.s = adapter;
        this.t = name;
        this.u = params;
        this.v = null;
        this.w = null;
    }

    public g_2(FloatingWidgetService service, String imageHash, String scType) {
        this.kind = 2;
        this.s = null;
        this.t = null;
        this.u = scType;
        this.v = imageHash;
        this.w = service;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The next menu closes at once, then an enabled item with a submenu opens it.
                i_2 popup = (i_2) ((CallbackAdapter) s).target;
                if (t != null) {
                    // B is true only while the call on t runs and is reset right after it.
                    popup.B = true;
                    ((h_2) t).b.c(false);
                    popup.B = false;
                }
                q_2 item = (q_2) u;
                // A disabled item, or one without a submenu, is left alone.
                if (item.enabled && item.subMenu != null) {
                    ((o_2) v).performItemAction(item, 4);
                }
                break;
            case 1:
                ((e6_2) ((CallbackAdapter) s).target).l.p.q("app", (String) t, (Bundle) u, true, true, System.currentTimeMillis());
                break;
            // Kind 2 and any other value do nothing when run.
            default:
                break;
        }
    }
}
