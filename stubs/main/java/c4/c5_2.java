package c4;

import android.os.Bundle;

/**
 * Stand-in for play-services-measurement's event logger (zzhx), which R8 renamed: a is its
 * runtime; q logs an event, A sets a user property, s logs an event at a time. No job runs
 * through it.
 */
public class c5_2 {
    public Object a;

    public void q(String origin, String name, Bundle params, boolean a, boolean b, long timestamp) {
    }

    public void A(long timestamp, Object value, String origin, String name) {
    }

    public void s(long timestamp, Bundle params, String origin, String name) {
    }

    public void r() {
    }
}
