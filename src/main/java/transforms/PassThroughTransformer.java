/*
 * transform returns the very object it receives, null included, and never reads kind, so the kind
 * changes nothing but the stored number.
 */
package transforms;

import com.draralio.app.net.Transformer;

/**
 * Hands the fetched or cached value to the listener unchanged. The kind names the caller (9 job
 * stats, 10 jobs, 11 profiles, 12 stats, 13 tasks); every kind does the same.
 */
public final class PassThroughTransformer implements Transformer {
    public final int kind;

    public PassThroughTransformer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        return value;
    }
}
