package app.bridge;

/**
 * Stand-in for firebase-common's LibraryVersionComponent.VersionExtractor, which R8 renamed. No
 * job runs through it.
 */
public interface VersionProvider {
}
