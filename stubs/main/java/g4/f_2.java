package g4;

/**
 * Stand-in for play-services-tasks' OnCanceledListener, which R8 renamed: f is onCanceled. No job
 * runs through it.
 */
public interface f_2 {
    void f();
}
