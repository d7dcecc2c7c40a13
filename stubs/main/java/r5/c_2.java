package r5;

/**
 * Stand-in for an app-measurement event listener type, which R8 renamed. No job runs through it.
 */
public class c_2 {
}
