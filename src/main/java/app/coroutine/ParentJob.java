package app.coroutine;

/**
 * A coroutine context element type.
 */
public interface ParentJob extends q7.h_2 {
}
