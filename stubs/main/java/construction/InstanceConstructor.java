package construction;

/**
 * Stand-in for Gson's ObjectConstructor, which R8 renamed: createEnumSet is construct. No job runs
 * through it.
 */
public interface InstanceConstructor {
    Object createEnumSet();
}
