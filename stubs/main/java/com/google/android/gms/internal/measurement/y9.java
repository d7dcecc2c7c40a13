package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a play-services-measurement phenotype flag holder, which R8 renamed: c reads it.
 * No job runs through it.
 */
public final class y9 {
    /**
     * Always false in this stub, whatever the flag is set to; the library reads the configured
     * value.
     */
    public static boolean c() {
        return false;
    }
}
