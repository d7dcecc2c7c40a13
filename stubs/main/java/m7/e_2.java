package m7;

/**
 * Stand-in for kotlin.Result, which R8 renamed: a(result) is exceptionOrNull. No job runs through
 * it.
 */
public final class e_2 {
    /** Stands for kotlin.Result.Failure. */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public static Throwable a(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
