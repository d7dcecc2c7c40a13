package app.tree;

import androidx.constraintlayout.solver.Cache;

/**
 * Stand-in for constraintlayout-solver's ConstraintWidget, which R8 renamed: dispatch is
 * resetSolverVariables. No job runs through it.
 */
public class Widget {
    /**
     * Empty; ConstraintWidget.reset clears its state.
     */
    public void reset() {
    }

    public void dispatch(Cache message) {
    }
}
