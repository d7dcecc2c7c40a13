package t3;

/**
 * Stand-in for a class of static helpers that R8 merged from several libraries: t is kotlin's
 * ResultKt.createFailure, i is a not-null precondition. No job runs through it.
 */
public final class a_2 {
    public static Object t(Throwable exception) {
        return new m7.e_2.Failure(exception);
    }

    public static Object i(Object reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
