package app.filelock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A re-entrant named lock around a {@code .lck} file.
 *
 * <p>The in-process thread lock is always taken; a file lock on the {@code .lck} file is
 * additionally taken when {@link #lockReentrant(boolean)} is asked for it.
 *
 * <p>The {@link #LOCKS} map makes the lock object shared across instances that resolve to the same
 * absolute {@code .lck} path.
 */
public final class NamedFileLock {
    /** A single lock instance is shared across all users of the same file (by absolute path). */
    public static final HashMap LOCKS = new HashMap<>();

    public final Lock threadLock;
    public final File lockFile;
    public final boolean exclusive;

    public FileChannel channel;

    public NamedFileLock(String name, File directory, boolean exclusive) {
        this.exclusive = exclusive;
        // The map key is the absolute path, so relative and absolute forms of the same directory
        // share a lock.
        lockFile = new File(directory, name.concat(".lck"));

        // Single, shared lock instance per file.
        String path = lockFile.getAbsolutePath();
        // HashMap is not thread-safe, and the get-then-put must be atomic so two instances for the
        // same path always share one ReentrantLock.
        synchronized (LOCKS) {
            Lock lock = (Lock) LOCKS.get(path);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(path, lock);
            }
            threadLock = lock;
        }
    }

    /**
     * Acquire the lock. The re-entrant thread lock is always taken; the file lock is
     * additionally taken when {@code withFile} is true.
     */
    public void lockReentrant(boolean withFile) {
        // The thread lock comes first because a FileChannel lock is held for the whole JVM and
        // cannot keep threads of this process apart.
        threadLock.lock();
        if (withFile) {
            File file = lockFile;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // The parent directory is created first; opening the stream creates or truncates
                // the file.
                FileChannel opened = new FileOutputStream(file).getChannel();
                // This blocks until no other process holds the file lock.
                opened.lock();
                channel = opened;
            } catch (IOException e) {
                // File locking failed; only the thread lock is held.
                channel = null;
            }
        }
    }

    /** Release the lock: the file channel (if any) first, then the thread lock. */
    public void unlock() {
        try {
            if (channel != null) {
                // Closing the channel also releases its file lock.
                channel.close();
            }
        } catch (IOException e) {
            // Release errors are ignored.
        }
        // This must run once per lockReentrant, on the thread that took the lock.
        threadLock.unlock();
    }
}
