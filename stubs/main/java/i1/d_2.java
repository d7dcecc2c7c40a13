package i1;

/**
 * Stand-in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback, which R8 renamed:
 * k is onResultReceived. No job runs through it.
 */
public interface d_2 {
    void k(int code, Object data);
}
