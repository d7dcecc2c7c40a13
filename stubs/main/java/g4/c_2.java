package g4;

/**
 * Stand-in for play-services-tasks' OnFailureListener, which R8 renamed: g is onFailure. No job
 * runs through it.
 */
public interface c_2 {
    void g(Exception e);
}
