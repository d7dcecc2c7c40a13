package components;

/**
 * Stand-in for the context a library component factory is given, whose library R8 erased. No job
 * runs through it.
 */
public class CreationContext {
}
