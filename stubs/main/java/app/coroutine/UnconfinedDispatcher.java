package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.Unconfined, which R8 renamed: runs each block in place. No job
 * runs through it.
 */
public final class UnconfinedDispatcher extends TaskDispatcher {
    /**
     * Runs block; Unconfined's dispatch throws outside yield.
     */
    @Override
    public void dispatch(q7.j_2 context, Runnable block) {
        block.run();
    }
}
