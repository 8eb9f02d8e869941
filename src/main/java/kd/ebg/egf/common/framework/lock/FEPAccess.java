/*
 * A lease on a bank login: lock waits for one, release gives it back.
 */
package kd.ebg.egf.common.framework.lock;

public interface FEPAccess {

    void lock();

    void release();
}
