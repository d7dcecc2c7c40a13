package app.tree;

import java.util.ArrayList;

import androidx.constraintlayout.solver.Cache;

/**
 * Node that holds child nodes and passes resets and dispatched messages on to them.
 */
public abstract class CompositeNode extends Widget {

    public ArrayList children;

    public abstract void update();

    /** Clears the children, then resets this node. */
    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    /** Dispatch to self, then to all children in insertion order. */
    @Override
    public final void dispatch(Cache message) {
        super.dispatch(message);
        // The size is read once, so children appended during this dispatch are not reached until
        // the next one.
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ((Widget) children.get(i)).dispatch(message);
        }
    }
}
