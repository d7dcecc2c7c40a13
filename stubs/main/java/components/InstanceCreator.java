package components;

/**
 * Stand-in for a library component factory interface whose library R8 erased: create builds an
 * instance. No job runs through it.
 */
public interface InstanceCreator {
    Object create(CreationContext context);
}
