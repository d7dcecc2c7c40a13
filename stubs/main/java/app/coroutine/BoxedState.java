package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.IncompleteStateBox, which R8 renamed. No job runs through it.
 */
public final class BoxedState {
    public final IncompleteState state;

    public BoxedState(IncompleteState state) {
        this.state = state;
    }
}
