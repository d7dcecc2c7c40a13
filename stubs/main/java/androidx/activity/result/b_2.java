package androidx.activity.result;

import android.content.Intent;

/**
 * Stand-in for androidx.activity's ActivityResult, which R8 renamed: s is the result code, t the
 * data. No job runs through it.
 */
public class b_2 {
    public final int s;
    public final Intent t;

    public b_2(int s, Intent t) {
        this.s = s;
        this.t = t;
    }
}
