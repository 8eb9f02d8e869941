/*
 * Lets at most "permits" holders share a node key at a time, over the platform's distributed lock:
 * one lock per permit, named nodeKey#0, nodeKey#1, ... lock takes the first free permit, waiting
 * until one is free; release gives back one permit that this access holds.
 */
package kd.ebg.egf.common.framework.lock;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import kd.bos.dlock.DLock;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class DistributedFepAccess implements FEPAccess {

    private static final long RETRY_MILLIS = 20;

    private final String nodeKey;
    private final int permits;
    private final Deque<DLock> held = new ConcurrentLinkedDeque<>();

    public DistributedFepAccess(String nodeKey, int permits) {
        this.nodeKey = nodeKey;
        this.permits = permits;
    }

    @Override
    public void lock() {
        while (true) {
            for (int i = 0; i < permits; i++) {
                DLock lock = DLock.create(nodeKey + "#" + i, nodeKey);
                if (lock.tryLock()) {
                    held.push(lock);
                    return;
                }
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }

    @Override
    public void release() {
        DLock lock = held.poll();
        if (lock != null) {
            lock.unlock();
        }
    }
}
