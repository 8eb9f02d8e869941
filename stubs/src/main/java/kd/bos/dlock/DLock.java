/*
 * Stand-in for the platform's distributed lock, within this JVM: locks created with the same key
 * exclude each other across threads. A lock belongs to the DLock object, not to a thread, and
 * unlock does nothing when the object does not hold it.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class DLock {

    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private final Semaphore semaphore;
    private boolean held;

    private DLock(String key) {
        this.semaphore = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public synchronized boolean tryLock() {
        if (!held) {
            held = semaphore.tryAcquire();
            return held;
        }
        return false;
    }

    public synchronized void unlock() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }
}
