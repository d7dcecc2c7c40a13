package message;

/**
 * Stand-in for constraintlayout-solver's Cache, which R8 renamed. No job runs through it.
 */
public class Message {
}
