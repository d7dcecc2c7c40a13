package t5;

import h.LinkFilterController;

/**
 * Stand-in for firebase-components' ComponentFactory, which R8 renamed: h creates the component's
 * instance from the container. No job runs through it.
 */
public interface f_2 {
    Object h(LinkFilterController container);
}
