package h;

/**
 * Stand-in for firebase-components' ComponentContainer, which R8 renamed (not the app's link
 * filter): b(type) gets the instance of that type. No job runs through it.
 */
public interface LinkFilterController {
    Object b(Class type);
}
