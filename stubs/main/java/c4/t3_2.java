package c4;

/**
 * Stand-in for play-services-measurement's preferences (zzfd), which R8 renamed: k is the
 * start-session flag, n the last-visible time, o the session id, t the referrer; s tells whether
 * a new session is due. No job runs through it.
 */
public class t3_2 {
    /** A stored boolean: a sets it, b reads it. */
    public static class Flag {
        public boolean value;

        public void a(boolean value) {
            this.value = value;
        }

        public boolean b() {
            return value;
        }
    }

    /** A stored long: b sets it. */
    public static class LongValue {
        public long value;

        public void b(long value) {
            this.value = value;
        }
    }

    /** A stored string: e reads it. */
    public static class StringValue {
        public String value;

        public String e() {
            return value;
        }
    }

    public final Flag k = new Flag();
    public final LongValue n = new LongValue();
    public final LongValue o = new LongValue();
    public final StringValue t = new StringValue();
    public long sessionTimeoutMillis = 1800000L;

    public boolean s(long now) {
        return now - n.value > sessionTimeoutMillis;
    }
}
