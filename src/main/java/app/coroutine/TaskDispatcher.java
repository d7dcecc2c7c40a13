/*
 * Abstract dispatcher whose subclasses supply dispatch; dispatchYield defaults to it. For key
 * q7.f_2.s, P returns this and r returns q7.k_2.s. For a q7.b_2 key matching this key directly or
 * through its t field, both use b2.s.j(this). isDispatchNeeded is false only for
 * UnconfinedDispatcher.
 */
package app.coroutine;

import com.google.android.gms.internal.measurement.a5_2;

public abstract class TaskDispatcher extends q7.a_2 implements q7.g_2 {
    public static final DispatcherKey companion = new DispatcherKey(0, 0);

    public TaskDispatcher() {
        super(q7.f_2.s);
    }

    @Override
    public final q7.h_2 P(q7.i_2 key) {
        a5_2.k(key, "key");
        if (key instanceof q7.b_2) {
            q7.b_2 b2 = (q7.b_2) key;
            q7.i_2 thisKey = this.s;
            a5_2.k(thisKey, "key");
            if (thisKey != b2) {
                if (b2.t != thisKey) {
                    return null;
                }
            }
            // A non-null result of s.j(this) is returned; a null one gives null.
            q7.h_2 javaClass = (q7.h_2) b2.s.j(this);
            if (!(javaClass instanceof q7.h_2)) {
                javaClass = null;
            }
            return javaClass;
        }
        if (q7.f_2.s == key) {
            return this;
        }
        return null;
    }

    public abstract void dispatch(q7.j_2 context, Runnable block);

    public void dispatchYield(q7.j_2 context, Runnable block) {
        dispatch(context, block);
    }

    public boolean isDispatchNeeded() {
        return !(this instanceof UnconfinedDispatcher);
    }

    @Override
    public final q7.j_2 r(q7.i_2 key) {
        a5_2.k(key, "key");
        if (key instanceof q7.b_2) {
            q7.b_2 b2 = (q7.b_2) key;
            q7.i_2 thisKey = this.s;
            a5_2.k(thisKey, "key");
            // When the key matches and s.j(this) is non-null, r returns q7.k_2.s. Otherwise it
            // returns this unchanged.
            if ((thisKey == b2 || b2.t == thisKey) && ((q7.h_2) b2.s.j(this)) != null) {
                return q7.k_2.s;
            }
            return this;
        } else if (q7.f_2.s == key) {
            return q7.k_2.s;
        } else {
            return this;
        }
    }

    @Override
    public String toString() {
        // A subclass named Foo with identity hash 255 prints "Foo@ff".
        return getClass().getSimpleName() + "@" + AppUtils.identityHex(this);
    }
}
