package app.bridge;

/**
 * Stand-in for firebase-common's LibraryVersion, which R8 renamed: a library name and its version.
 * No job runs through it.
 */
public final class VersionEntry {
    public final String libraryName;
    public final String version;

    public VersionEntry(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
