package g4;

/**
 * Stand-in for play-services-tasks' OnSuccessListener, which R8 renamed. No job runs through it.
 */
public interface e_2 {
    void onSuccess(Object result);
}
