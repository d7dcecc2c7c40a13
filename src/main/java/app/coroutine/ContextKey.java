/*
 * Two distinct key instances, FIRST and SECOND, told apart only by identity.
 */
package app.coroutine;

public final class ContextKey implements q7.i_2 {
    public static final ContextKey FIRST = new ContextKey();
    public static final ContextKey SECOND = new ContextKey();
}
