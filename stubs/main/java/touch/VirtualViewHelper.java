package touch;

import android.view.View;

import java.util.ArrayList;

import accessibility.NodeInfo;

/**
 * Stand-in for androidx.customview's ExploreByTouchHelper, which R8 renamed:
 * collectVirtualViews is getVisibleVirtualViews, populateVirtualView is
 * onPopulateNodeForVirtualView. No job runs through it.
 */
public abstract class VirtualViewHelper {
    public final View host;

    public VirtualViewHelper(View host) {
        this.host = host;
    }

    public abstract void collectVirtualViews(ArrayList virtualViewIds);

    public abstract void populateVirtualView(int virtualViewId, NodeInfo node);
}
