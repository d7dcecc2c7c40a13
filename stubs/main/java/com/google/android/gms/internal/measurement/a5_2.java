package com.google.android.gms.internal.measurement;

/**
 * Stand-in for kotlin's Intrinsics, which R8 merged under this name: k is checkNotNullParameter.
 * No job runs through it.
 */
public final class a5_2 {
    public static void k(Object value, String paramName) {
        // Kotlin's own check also puts the class and method names in this message.
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }
}
