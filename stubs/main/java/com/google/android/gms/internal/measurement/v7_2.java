package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a play-services-measurement phenotype flag holder, which R8 renamed: t.s is its
 * supplier, b reads it. No job runs through it.
 */
public final class v7_2 {
    /** The flag supplier. */
    public static final class Supplier {
        /**
         * Always false in this stub, whatever the flag is set to; the library reads the configured
         * value.
         */
        public boolean b() {
            return false;
        }
    }

    /** The holder of the supplier. */
    public static final class Holder {
        public final Supplier s = new Supplier();
    }

    public static final Holder t = new Holder();
}
